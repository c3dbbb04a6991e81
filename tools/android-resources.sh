#!/usr/bin/env bash
# Android step of the Maven-only build, run by exec-maven-plugin in generate-sources, after
# maven-dependency-plugin copied the AARs (Maven can neither unpack .aar files nor put them on a
# classpath):
#   target/aar-files/main/<artifactId>.aar   compile/runtime-scope AARs (support library, fab, picasso...)
#   target/aar-files/test/<artifactId>.aar   every AAR of the test classpath; only those not in main
#                                            are used (Robolectric's androidx.test:monitor and
#                                            espresso-idling-resource)
# It
#  0. unpacks each AAR into target/aar/{main,test}/<artifactId>/
#  1. runs Debian's aapt (v1) over src/main/res plus the res/ of every main AAR, producing
#     - R.java for the app package and for every library package (target/generated-sources/r)
#     - the binary resource APK that Robolectric loads           (target/resources.ap_)
#  2. extracts the AARs' classes.jar (+ libs/*.jar): main -> target/classes,
#     test -> target/test-classes, i.e. onto the classpaths that Maven builds anyway.
# Steps are skipped when their inputs did not change; a changed set of AARs redoes everything.
# Usage: android-resources.sh <project.basedir> <project.build.directory> <app.package> [framework-res.apk]
set -euo pipefail

BASEDIR=$1
TARGET=$2
APP_PACKAGE=$3
FRAMEWORK_RES=${4:-/usr/share/android-framework-res/framework-res.apk}

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
RES_DIR=$BASEDIR/src/main/res
GEN_DIR=$TARGET/generated-sources/r  # added as a source root by build-helper-maven-plugin
RES_APK=$TARGET/resources.ap_        # android_resource_apk in test_config.properties
AAR_DIR=$TARGET/aar

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install -y android-framework-res" >&2; exit 1; }
[ -d "$TARGET/aar-files/main" ] || { echo "$TARGET/aar-files/main missing: AARs were not copied" >&2; exit 1; }

unzip_to() { # <zip> <dest dir> [drop META-INF]
  mkdir -p "$2"
  if command -v unzip >/dev/null; then
    # (unzip warns when a jar has no META-INF/ to exclude: drop that one message)
    unzip -qqo "$1" ${3:+-x 'META-INF/*'} -d "$2" 2> >(grep -v 'excluded filename not matched' >&2)
  else
    (cd "$2" && jar xf "$1")
    [ -z "${3:-}" ] || rm -rf "$2/META-INF"
  fi
}

# 0. a different set of AARs (added, removed, upgraded) invalidates everything derived from them,
#    including library classes already extracted into target/classes and target/test-classes
AAR_SET=$(cd "$TARGET/aar-files" && find . -name '*.aar' -printf '%p %s %T@\n' | sort)
if [ ! -f "$AAR_DIR/.aar-set" ] || [ "$AAR_SET" != "$(cat "$AAR_DIR/.aar-set")" ]; then
  rm -rf "$AAR_DIR" "$GEN_DIR" "$RES_APK" "$TARGET/classes" "$TARGET/test-classes"
  for kind in main test; do
    for aar in "$TARGET/aar-files/$kind"/*.aar; do
      [ -f "$aar" ] || continue
      [ "$kind" = main ] || [ ! -f "$TARGET/aar-files/main/$(basename "$aar")" ] || continue
      unzip_to "$aar" "$AAR_DIR/$kind/$(basename "$aar" .aar)"
    done
  done
  echo "$AAR_SET" > "$AAR_DIR/.aar-set"
fi

manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1/AndroidManifest.xml" | head -n1; }
rtxt_lines() { if [ -f "$1/R.txt" ]; then wc -l < "$1/R.txt"; else echo 0; fi; }

# 1. aapt. Library order: an AAR's R.txt lists its own resources plus all of its dependencies',
#    so sorting by R.txt size (largest first) puts dependents before their dependencies
#    (design, appcompat-v7, ..., support-compat). aapt gives precedence to the -S given first.
LIBS=()
if compgen -G "$AAR_DIR/main/*/" >/dev/null; then
  mapfile -t LIBS < <(for d in "$AAR_DIR"/main/*/; do d=${d%/}; echo "$(rtxt_lines "$d") $d"; done \
                      | sort -k1,1nr -k2,2 | cut -d' ' -f2-)
fi
RES_ARGS=(-S "$RES_DIR")
PACKAGES=()
for d in ${LIBS[@]+"${LIBS[@]}"}; do
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    RES_ARGS+=(-S "$d/res")
  fi
  # every library whose R.txt is not empty gets its own R class (its code reads <pkg>.R.<type>.<name>)
  pkg=$(manifest_package "$d")
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && [ "$(rtxt_lines "$d")" -gt 0 ]; then
    case " ${PACKAGES[*]-} " in *" $pkg "*) ;; *) PACKAGES+=("$pkg");; esac
  fi
done
EXTRA_ARGS=()
[ ${#PACKAGES[@]} -eq 0 ] || EXTRA_ARGS=(--extra-packages "$(IFS=:; echo "${PACKAGES[*]}")")
[ ! -d "$BASEDIR/src/main/assets" ] || EXTRA_ARGS+=(-A "$BASEDIR/src/main/assets")

if [ -f "$RES_APK" ] && [ -d "$GEN_DIR" ] && [ -z "$(find "$MANIFEST" "$RES_DIR" "${BASH_SOURCE[0]}" \
     $([ -d "$BASEDIR/src/main/assets" ] && echo "$BASEDIR/src/main/assets") -newer "$RES_APK" -print -quit)" ]; then
  echo "android-resources: $RES_APK is up to date"
else
  rm -rf "$GEN_DIR" "$RES_APK" && mkdir -p "$GEN_DIR"
  set -x
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$MANIFEST" \
    -I "$FRAMEWORK_RES" \
    "${RES_ARGS[@]}" \
    -J "$GEN_DIR" \
    --output-text-symbols "$TARGET" \
    ${EXTRA_ARGS[@]+"${EXTRA_ARGS[@]}"} \
    -F "$RES_APK"
  { set +x; } 2>/dev/null
  echo "android-resources: ${#LIBS[@]} AARs, $(( ${#RES_ARGS[@]} / 2 )) res dirs," \
       "R for $APP_PACKAGE + ${#PACKAGES[@]} library packages -> $RES_APK"
fi

# 2. library classes onto the classpaths (again only if the directory was wiped)
extract_classes() { # <kind> <dest>
  local d jar
  [ ! -f "$2/.aar-classes-extracted" ] || return 0
  for d in "$AAR_DIR/$1"/*/; do
    [ -d "$d" ] || continue
    for jar in "$d"classes.jar "$d"libs/*.jar; do
      [ ! -f "$jar" ] || unzip_to "$jar" "$2" drop-meta-inf
    done
  done
  touch "$2/.aar-classes-extracted"
}
extract_classes main "$TARGET/classes"
extract_classes test "$TARGET/test-classes"

/*
 * Holds four string fields for one entry: a name, a logo URL, a package string and an image URL.
 * Each field has a getter and a setter, and the object can be built empty or filled all at once.
 */
package photo.gallery.pro.CommonUtils;

public class BeanMoreApp {

    private String IMG_URL;
    private String App_Package;
    private String Name;
    private String LogoUrl;

    public BeanMoreApp() {
    }

    /**
     * The arguments come in a different order from the fields (name, logo URL, package, image
     * URL), so callers must pass them in this order.
     */
    public BeanMoreApp(String name, String logourl, String app_Package, String img_Url) {
        IMG_URL = img_Url;
        App_Package = app_Package;
        Name = name;
        LogoUrl = logourl;
    }

    public String getIMG_URL() {
        return IMG_URL;
    }

    public void setIMG_URL(String IMG_URL) {
        this.IMG_URL = IMG_URL;
    }

    public String getApp_Package() {
        return App_Package;
    }

    public void setApp_Package(String app_Package) {
        App_Package = app_Package;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getLogoUrl() {
        return LogoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        LogoUrl = logoUrl;
    }
}

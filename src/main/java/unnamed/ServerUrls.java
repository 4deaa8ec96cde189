/*
 * Chooses the server hosts once, at class initialisation, from the environment string stored in SP
 * and the build checks in Logger2, then builds the other URLs from them. Each host falls back to
 * its development value when no branch matches. The app host, the mobile host and the download
 * link each follow their own rules, so one environment can point them at different servers.
 */
package unnamed;

import cn.fenvatec.jijiu.base.SP;

public final class ServerUrls {
    /**
     * Read during class initialisation, so the value stays fixed for the life of the process.
     */
    public static final String environment = SP.getInstance2().getUrlType();

    public static final String appBaseUrl;//APP网址
    public static final String mobileBaseUrl;//移动站网址

    public static final String downloadUrl;//APP版本更新下载链接

    public static final String videoContentUrl;//视频课程地址
    public static final String juheUrl;
    public static final String whfyUrl;

    public static final String aboutUrl;
    public static final String honorUrl;

    static {
        String server_base_url = "http://dk.dev.medical.example";
        // Release builds always use production, whatever environment says. usesProductionServer is
        // checked only when no known environment matched.
        if (Logger2.isReleaseBuild() || "release".equals(environment)) {
            server_base_url = "https://app.medical.example";//正式url地址
        } else if ("develop".equals(environment)) {
            server_base_url = "http://dk.dev.medical.example";//开发url地址
        } else if ("test".equals(environment)) {
            server_base_url = "http://app.test.medical.example";//测试url地址
        } else if ("sandbox".equals(environment)) {
            server_base_url = "http://app.sandbox.medical.example";//沙盒url地址
        } else if (Logger2.usesProductionServer()) {
            server_base_url = "https://app.medical.example";//正式url地址
        }

        appBaseUrl = server_base_url;


        // Unlike the app base URL, sandbox maps to the production mobile host here, and
        // usesProductionServer is not consulted.
        String server_mobile_base_url = "http://m.dev.medical.example";
        if (Logger2.isReleaseBuild() || "release".equals(environment)) {
            server_mobile_base_url = "http://m.medical.example";//正式url地址
        } else if ("develop".equals(environment)) {
            server_mobile_base_url = "http://m.dev.medical.example";//开发url地址
        } else if ("test".equals(environment)) {
            server_mobile_base_url = "http://m.test.medical.example";//测试url地址
        } else if ("sandbox".equals(environment)) {
            server_mobile_base_url = "http://m.medical.example";//沙盒url地址
        }
        mobileBaseUrl = server_mobile_base_url;


        // Both branches below overwrite this initial value, and every non-release build gets the
        // development API host, even under test or sandbox.
        String download_url = "https://app.medical.example/jijiu/app_download";
        if (Logger2.isReleaseBuild() || "release".equals(environment)) {
            download_url = "https://app.medical.example/jijiu/app_download";//正式url地址
        } else {
            download_url = "http://api.dev.medical.example/jijiu/app_download";//开发url地址
        }

        downloadUrl = download_url;


        // These concatenations depend on appBaseUrl and mobileBaseUrl being assigned above, and
        // the video URL ends in "id=" so callers append the id.
        videoContentUrl = appBaseUrl + "/jijiu/videocontent?id=";
        juheUrl = appBaseUrl + "/jijiu/juhe";
        whfyUrl = mobileBaseUrl + "/whfy";

        aboutUrl = appBaseUrl + "/jijiu/about";
        honorUrl = appBaseUrl + "/jijiu/honor";


    }

}

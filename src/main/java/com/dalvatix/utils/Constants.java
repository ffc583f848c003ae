/*
 * Holds the server base address, the request paths that NetUtil.post appends to it, the integer
 * status codes and three fixed map points.
 */
package com.dalvatix.utils;

import com.amap.api.maps.model.LatLng;

public class Constants {
    /**
     * Not final, so it can be reassigned at runtime; NetUtil.post uses it only when Util.getHost
     * returns an empty string.
     */
    public static String host = "http://server.example:7001/buddy_interface";

    /**
     * Every path is concatenated straight onto the host with no separator, so each must keep its
     * leading slash. The paths group by first segment: /home, /user, /child, /loc, /sys, /watch,
     * /reg, /pay, /safe and /msg.
     */
    public static final String getkinshipnum = "/home/getkinshipnum";

    public static final String setkinshipnum = "/home/setkinshipnum";

    public static final String resetcid = "/user/resetcid";


    public static final String getconfig = "/user/getconfig";

    public static final String setconfig = "/user/setconfig";

    public static final String set_myinfo = "/user/setinfo";

    public static final String setrelation = "/user/setrelation";

    public static final String set_babyinfo = "/child/setinfo";

    public static final String babyinfo = "/child/getinfo";

    /********************* 轨迹回放 ****************/

    public static final String LOC_HISTORY = "/loc/history";

    public static final String update = "/sys/update";

    public static final String upload = "/sys/upload";

    public static final String watch_call = "/watch/call";

    public static final String setbell = "/watch/setbell";

    public static final String getbell = "/watch/getbell";

    public static final String delbell = "/watch/delbell";

    public static final String editbell = "/watch/editbell";

    /********************** 模式设置 **************/

    public static final String getvoice = "/watch/getvoice";// 获取
    public static final String setvoice = "/watch/setvoice";// 设置

    /**
     * The names mode and get_mode do not repeat their path words, so search for the path string,
     * not the constant name, when tracing which endpoint is called.
     */
    public static final String mode = "/watch/setpattern";

    public static final String get_mode = "/watch/getpattern";

    public static final String now = "/watch/now";

    public static final String find = "/watch/find";

    /************************** 绑定 解绑 *******************/

    public static final String bind = "/watch/bind";// 绑定

    public final static String close = "/watch/close";

    public static final String resetpwd = "/reg/resetpwd";

    public static final String unbind = "/watch/cancelbind";

    public static final String code = "/reg/sms";

    public static final String regist = "/reg/register";

    public static final String isreg = "/reg/isreg";

    public static final String list = "/watch/list";

    public static final String login = "/reg/login";

    public static final String binfo = "/watch/binfo";

    public static final String authcode = "/watch/authcode";

    public static final String config = "/sys/config";

    public static final String location_list = "/loc/list";

    public static final String HOME_LIST = "/home/list";
    
    public static final String HOME_DEL = "/home/del";
    
    public static final String HOME_MCHANGE = "/home/mchange";

    /**
     * WATCH_BINFO points at /home/invite, not at a /watch path; binfo above is the one holding
     * /watch/binfo.
     */
    public static final String WATCH_BINFO = "/home/invite";

    public static final String USER_ROLE = "/user/role";

    public static final String WATCH_QUIET = "/watch/quiet";

    public static final String WATCH_QUIETSTATE = "/watch/quietstate";

    public static final String CHILD_INTERESTS = "/child/interests";// 兴趣爱好

    public static final String SYS_FEEDBACK = "/sys/feedback";// 意见反馈

    public static final String PAY_VIPCONFIG = "/pay/vipconfig";

    public static final String PAY_CREATEORDER = "/pay/createorder";

    public static final String PAY_PAYINFO = "/pay/payinfo";
    public static final String PAY_PAYLIST = "/pay/paylist";

    /**
     * Unlike host, this value has no scheme, and unlike the paths it has no leading slash.
     * Appending it to the host the way NetUtil.post does with the paths would not form a usable
     * URL.
     */
    public static final String wap = "server.example:4001/kidsbuddy_paywap";
    
    public static final String SAFE_LIST = "/safe/list";
    
    public static final String SAFE_SETSQUARE = "/safe/setsquare";
    
    public static final String SAFE_DEL = "/safe/del";
    
    public static final String MSG_LIST = "/msg/list";
    
    /**
     * Voice maps to /watch/monitor, and comfirminfo two lines below maps to /child/info.
     */
    public static final String Voice = "/watch/monitor";

    public static final String index = "/msg/index";
    public static final String comfirminfo = "/child/info";
    
    public static final String current = "/loc/current";

    public static final String welcome = "/sys/welcome";
    


    /******************* 状态码 ********************/
    public static final int NET_FAILED = 2;//网络故障

    public static final int NEED_BIND = 3;//需要绑定

    /**
     * The codes are 1, 2 and 3 with no zero, so a default int of 0 matches none of them.
     */
    public static final int SUCCESS = 1;//成功

    /**
     * AMap LatLng takes latitude first, then longitude, each in degrees.
     */
    public static final LatLng BEIJING  = new LatLng(39.904030, 116.407525);
    public static final LatLng SHANGHAI = new LatLng(31.238068, 121.501654);
    public static final LatLng CHENGDU  = new LatLng(30.679879, 104.064855);
}

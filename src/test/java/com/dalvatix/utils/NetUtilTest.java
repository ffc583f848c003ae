package com.dalvatix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dalvatix.AppTestBase;
import com.dalvatix.model.parser.CurrentUserRoleParser;
import com.dalvatix.model.parser.LoginParser;
import com.dalvatix.model.vo.RequestVo;

import java.util.HashMap;

import org.junit.Test;

import stub.server.BuddyServer;

public class NetUtilTest extends AppTestBase {

    /**
     * Builds a request to path with "v" set to "1" before the caller's pairs, so a pair named "v"
     * replaces it. keysAndValues must alternate key and value; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private HashMap<String, Object> post(String path, com.dalvatix.model.parser.BaseParser parser, String... keysAndValues) {
        RequestVo vo = new RequestVo();
        vo.requestUrl = path;
        vo.context = app;
        vo.jsonParser = parser;
        vo.requestDataMap = new HashMap<String, String>();
        vo.requestDataMap.put("v", "1");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            vo.requestDataMap.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return NetUtil.post(vo);
    }

    @Test
    public void loginGivesTheSessionAndTheWatch() {
        server.addUser("13800000001", "1234");
        server.addWatch("W1", "13900000001");
        server.bindUser("13800000001", "W1", "2", "爸爸");
        // The reply must carry the uuid the server holds for this user and the watch bound to that
        // user just above.
        HashMap<String, Object> reply = post("/reg/login", new LoginParser(), "mobile", "13800000001", "pwd", "1234");
        assertEquals("1", reply.get("code"));
        assertEquals(server.user("13800000001").uuid, reply.get("uuid"));
        assertEquals("W1", reply.get("watchid"));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersText() {
        server.addUser("13800000001", "1234");
        HashMap<String, Object> reply = post("/reg/login", new LoginParser(), "mobile", "13800000001", "pwd", "9999");
        assertNotEquals("1", reply.get("code"));
        assertEquals("用户名或密码错误", reply.get("txt"));
    }

    @Test
    public void unknownSessionAnswers888() {
        HashMap<String, Object> reply = post("/user/role", new CurrentUserRoleParser(), "uuid", "nobody", "watchid", "W1");
        assertEquals("888", reply.get("code"));
    }

    @Test
    public void theServerReadsWhatDesUtilEncrypts() throws Exception {
        // The text mixes Chinese and "&", so both sides must agree on the character encoding as
        // well as the key.
        assertEquals("mobile=138&中文", BuddyServer.decrypt(DesUtil.encrypt("CIPHER_KEY_PLACEHOLDER", "mobile=138&中文")));
    }
}

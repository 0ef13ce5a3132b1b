package com.quarero.chamahushi.ui.activity;

import com.google.gson.Gson;
import com.quarero.chamahushi.TestApp;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.RegBean;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.imageio.ImageIO;

import static com.quarero.chamahushi.TestApp.call;

/** Companies, staff and pictures for the profile tests; companies are made through the app's own requests. */
final class Company {

    /** A new user (password "pw") in the given state, made the app's current user. */
    static UserBean user(String name, int state) {
        String json = TestApp.backend().addUser(TestApp.newMobile(), "pw", name, state);
        UserBean user = new Gson().fromJson(json, UserBean.class);
        CMHSApplication.getInstances().setUserBean(user);
        return user;
    }

    /** Completes the current user's profile naming this company; returns the server's answer. */
    static String complete(String name, String cpName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("address", "成都市");
        params.put("tags", "[]");
        params.put("cp_name", cpName);
        return call(cb -> HttpRequestHelper.user(params, cb));
    }

    /** A reviewed founder of a new company, made the current user. */
    static UserBean founder(String name) {
        user(name, 0);
        UserBean founder = new Gson().fromJson(complete(name, name + "商行" + TestApp.newMobile()), UserBean.class);
        CMHSApplication.getInstances().setUserBean(founder);
        return founder;
    }

    /** A user who asked to join the founder's company (state 11); the founder stays the current user. */
    static UserBean applicant(UserBean founder, String name) {
        UserBean member = user(name, 0);
        RegBean reply = new Gson().fromJson(complete(name, founder.getCp_name()), RegBean.class);
        call(cb -> HttpRequestHelper.joincompany("" + reply.getCp_id(), cb));
        CMHSApplication.getInstances().setUserBean(founder);
        return member;
    }

    /** Sets a staff member's state as the founder (the current user). */
    static void setState(UserBean member, int state) {
        call(cb -> HttpRequestHelper.updatememberstate("" + member.getId(), "" + state, cb));
    }

    /** The current user as the server now has it. */
    static UserBean myInfo() {
        return new Gson().fromJson(call(HttpRequestHelper::myInfo), UserBean.class);
    }

    /** Writes a real 60x40 picture file, as a gallery or camera would. */
    static File picture(File file) throws IOException {
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private Company() {
    }
}


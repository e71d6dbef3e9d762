package com.tordera.certificateAuthority.endUser.libraries.signJava.WebServer;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's data, in memory: the sessions of the browsers, by their uuid, and the users that may
 * log in (the second factor of the login is the signature of the session's token).
 */
public class DB {
    private static final DB instance = new DB();

    public static class Session {
        public String uuid;
        public String authToken;
        public boolean isLogin;
        public String userInfo;
    }

    public static class User {
        public String name;
        public String password;

        User(String name, String password) {
            this.name = name;
            this.password = password;
        }
    }

    private Map<String, Session> sessions = new ConcurrentHashMap<>();
    private ArrayList<User> users = new ArrayList<>();

    private DB() {
        users.add(new User("user1", "password1"));
        users.add(new User("user2", "password2"));
    }

    public static DB getInstance() {
        return instance;
    }

    /** A new session, not logged in, with a random token for the user to sign. */
    public Session addSession() {
        Session session = new Session();
        session.uuid = UUID.randomUUID().toString();
        session.authToken = UUID.randomUUID().toString();
        sessions.put(session.uuid, session);
        return session;
    }

    public Session getSession(String uuid) {
        return uuid != null ? sessions.get(uuid) : null;
    }

    public void removeSession(String uuid) {
        sessions.remove(uuid);
    }

    public User getUser(String name, String password) {
        for (User user : users) {
            if (user.name.equals(name) && user.password.equals(password))
                return user;
        }
        return null;
    }

    public ArrayList<User> getUsers() {
        return users;
    }
}

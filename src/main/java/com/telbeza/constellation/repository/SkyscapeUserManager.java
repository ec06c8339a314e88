package com.telbeza.constellation.repository;

import android.content.Context;

import com.telbeza.constellation.repository.models.User;

/**
 * Manages user data
 */
public class SkyscapeUserManager {
    /**
     * Shared across the process and guarded by the class lock of the synchronized methods.
     */
    private static User user = null;


    /**
     * Get a user object, creating an empty one on first access
     */
    public static synchronized User getUser(Context context) {


        if(user == null){
            user = new User();
        }

        return user;
    }

    /**
     * Set a user object
     */
    public synchronized static void setUser(User user) {
        // Passing null makes the next getUser create a fresh empty User.
        SkyscapeUserManager.user = user;
    }
}

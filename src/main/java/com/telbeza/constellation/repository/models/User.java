package com.telbeza.constellation.repository.models;

/**
 * The user SkyscapeUserManager holds; created empty.
 */
public class User {
}

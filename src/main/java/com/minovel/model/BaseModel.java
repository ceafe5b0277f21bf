package com.minovel.model;

/**
 * Common base of the app's data models.
 */
public class BaseModel {
}

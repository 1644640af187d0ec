/*
 * Application subclass holding a private, initially empty linked list of Activity instances.
 */
package com.taltedex.calculation.utils;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

public class ActiveActUtil extends Application {

    private List<Activity> activityList = new LinkedList<Activity>();
}

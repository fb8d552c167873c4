package org.apache.cordova;

/**
 * Stand-in for Apache Cordova's CordovaInterface, which a Cordova 3 activity implements.
 */
public interface CordovaInterface {
}

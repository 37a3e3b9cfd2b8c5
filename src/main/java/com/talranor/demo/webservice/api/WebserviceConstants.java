package com.talranor.demo.webservice.api;

/**
 * Marker interface of the classes that talk to the backend. The request URLs stand in full where
 * they are used, so it holds no constants.
 */
public interface WebserviceConstants {
}

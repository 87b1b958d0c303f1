package com.facebook.react;

/** Stand-in for React Native's application interface: getReactHost() gives the React host. */
public interface ReactApplication {
    ReactHost getReactHost();
}

package com.facebook.react;

/** Stand-in for React Native's application interface: b() gives the React host. */
public interface t_2 {
    w_2 b();
}

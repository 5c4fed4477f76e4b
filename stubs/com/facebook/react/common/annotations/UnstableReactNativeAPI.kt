// Stand-in for React Native, whose native libraries don't load on the JVM (see README).
package com.facebook.react.common.annotations

annotation class UnstableReactNativeAPI

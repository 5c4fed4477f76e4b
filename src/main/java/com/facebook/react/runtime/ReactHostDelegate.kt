/*
 * Describes what a React host is configured with: the main module path, bundle loader, JS runtime
 * factory, packages, optional bindings installer, native config and TurboModule delegate builder,
 * plus a hook for instance exceptions. ReactHostDelegateBase takes all of these through its
 * constructor and routes handleInstanceException to a supplied lambda.
 */
package com.facebook.react.runtime

import com.facebook.react.ReactPackage
import com.facebook.react.ReactPackageTurboModuleManagerDelegate
import com.facebook.react.bridge.JSBundleLoader
import com.facebook.react.common.annotations.UnstableReactNativeAPI
import com.facebook.react.fabric.ReactNativeConfig

@UnstableReactNativeAPI
public interface ReactHostDelegate {
  public val jsMainModulePath: String

  public val jsBundleLoader: JSBundleLoader

  public val jsRuntimeFactory: JSRuntimeFactory

  public fun handleInstanceException(error: Exception)

  public val reactPackages: List<ReactPackage>

  /**
   * Nullable; the base class defaults it to null.
   */
  public val bindingsInstaller: BindingsInstaller?

  public val reactNativeConfig: ReactNativeConfig

  public val turboModuleManagerDelegateBuilder: ReactPackageTurboModuleManagerDelegate.Builder

  @UnstableReactNativeAPI
  public class ReactHostDelegateBase(
      override val jsMainModulePath: String,
      override val jsBundleLoader: JSBundleLoader,
      override val jsRuntimeFactory: JSRuntimeFactory,
      override val turboModuleManagerDelegateBuilder: ReactPackageTurboModuleManagerDelegate.Builder,
      override val reactPackages: List<ReactPackage> = emptyList(),
      override val bindingsInstaller: BindingsInstaller? = null,
      override val reactNativeConfig: ReactNativeConfig = ReactNativeConfig.DEFAULT_CONFIG,
      private val exceptionHandler: (Exception) -> Unit = { throw it },
  ) : ReactHostDelegate {

    override fun handleInstanceException(error: Exception) {
      // With the default handler the error is rethrown, so an instance exception propagates out of
      // this call unless a handler is passed in.
      exceptionHandler(error)
    }
  }
}

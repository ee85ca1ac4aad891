/*
 * UniAppExample.start sets this field.
 */
package io.dcloud.feature.uniapp.common;

/** Stand-in for the uni-app runtime's module base class: the runtime sets mUniSDKInstance to the page. */
public class UniModule {
    public UniSDKInstance mUniSDKInstance;
}

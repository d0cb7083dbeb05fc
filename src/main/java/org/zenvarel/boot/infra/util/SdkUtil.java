/*
 * Declares only an autowired InterfaceInvokeSdk field and no methods.
 */
package org.zenvarel.boot.infra.util;

import org.hzero.boot.interfaces.sdk.invoke.InterfaceInvokeSdk;
import org.springframework.beans.factory.annotation.Autowired;

public class SdkUtil {

    @Autowired
    private InterfaceInvokeSdk interfaceInvokeSdk;

}

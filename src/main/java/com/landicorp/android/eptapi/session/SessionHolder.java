/*
 * Holds a reference to the process-wide MasterController singleton and nothing else.
 */
package com.landicorp.android.eptapi.session;

import com.landicorp.android.eptapi.remote.MasterController;

public class SessionHolder {

	private MasterController controller = MasterController.instance();

}

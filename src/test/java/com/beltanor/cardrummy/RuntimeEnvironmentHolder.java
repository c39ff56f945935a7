/*
 * Reads a string resource by id from the Robolectric test application.
 */
package com.beltanor.cardrummy;

import org.robolectric.RuntimeEnvironment;

class RuntimeEnvironmentHolder {
	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}

package com.fr.privilege.finegrain;

import com.fr.stable.xml.XMLable;

/**
 * A per-role control of a report element (cell, widget), saved with the element.
 */
public interface PrivilegeControl extends XMLable {
}

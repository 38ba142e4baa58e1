/*
 * Declares an empty public class with no fields, constructors beyond the default, or methods.
 */
package com.peltario.comicsisland.tv.easypermissions;

public class EasyPermissions {
}

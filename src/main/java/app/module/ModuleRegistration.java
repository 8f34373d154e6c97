/*
 * Registration states; ModuleManager.register acts only on UNREGISTERED modules.
 */
package app.module;

public enum ModuleRegistration {
    REGISTERED ,
    UNREGISTERED
}

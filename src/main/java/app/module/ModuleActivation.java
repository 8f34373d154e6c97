/*
 * Activation states; BaseModule starts modules DEACTIVATED, ModuleManager activates itself.
 */
package app.module;

public enum ModuleActivation {
    ACTIVATED,
    DEACTIVATED
}

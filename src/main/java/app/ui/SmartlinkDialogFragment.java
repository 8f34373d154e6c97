package app.ui;

/**
 * Content fragments of a FormActivity have to implement this.
 */
public interface SmartlinkDialogFragment {
  /**
   * Returns true when the form is valid and the activity may close.
   */
  boolean canSave();
}

/**
 * Defines the interface required for a parent window to use the
 * DynamicIPUpdater object.  The parent is defined as the user of the
 * updater class.
 */
public interface DynamicIPUpdaterInterface
{

    /**
     * Called when the update was successfully completed.
     */
    public void OnUpdateSuccess( String result );

    /**
     * Called when a failure occurs in the attempt to update.
     */
    public void OnUpdateFailure( String reason );

    /**
     * Called immediately before an update is attempted.
     */
    public void OnPreUpdate( String server );
}

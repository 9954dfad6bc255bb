import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Defines the interface required for a parent window to use the
 * TelnetServer object.  The parent is defined as the user of the
 * server class.
 */
public interface TelnetStatusInterface
{

    /**
     * Called when the server is waiting for the next caller.
     */
    public void awaitingConnection();

    /**
     * Called when a caller has connected, with the caller's IP address.
     */
    public void connectionFrom( String szIPAddress );

    /**
     * Called before the password is read, to greet the caller.
     */
    public void OnPreAuthenticate( OutputStreamWriter fo ) throws IOException;

    /**
     * Called when the caller gave the right password.
     */
    public void authenticatedCaller();

    /**
     * Called before each command line is read, to prompt the caller.
     */
    public void OnCommandPrompt( OutputStreamWriter fo ) throws IOException;

    /**
     * Called with each command line the caller sends.
     *
     * @return Returns true to read another command and false to end the call.
     */
    public boolean processCommand( String szCommandLine, OutputStreamWriter fo ) throws IOException;

    /**
     * Called when the call ends, before the connection is closed.
     */
    public void disconnectingCaller();
}

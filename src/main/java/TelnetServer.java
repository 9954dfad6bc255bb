import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Background thread that listens on one port and serves one Telnet caller at a time: the caller
 * must give the password, then each line it sends goes to the owner as a command.
 */
public class TelnetServer extends Thread
{
    // data members
    protected int m_nPort;                      ///< Port to listen on
    protected String m_szPassword;              ///< Password a caller must give
    /**
     * run sets this to 1 once the port is open; it stays 0 when the port can't be opened.
     */
    public volatile int m_nRunning;             ///< Non-zero while the server is listening
    protected TelnetStatusInterface m_pOwner;   ///< Reference to the parent object

    public TelnetServer( int nPort, String szPassword, TelnetStatusInterface pOwner )
    {
        super();
        m_nPort = nPort;
        m_szPassword = szPassword;
        m_pOwner = pOwner;
        m_nRunning = 0;
    }

    public void run()
    {
        ServerSocket ss = null;
        try
        {
            ss = new ServerSocket( m_nPort );
        }
        catch ( IOException ex )
        {
            return;
        }

        m_nRunning = 1;
        while ( m_nRunning != 0 )
        {
            m_pOwner.awaitingConnection();
            Socket s = null;
            try
            {
                s = ss.accept();
            }
            catch ( IOException ex )
            {
                continue;
            }

            m_pOwner.connectionFrom( s.getInetAddress().getHostAddress() );
            try
            {
                BufferedReader br = new BufferedReader( new InputStreamReader( s.getInputStream() ) );
                OutputStreamWriter os = new OutputStreamWriter( s.getOutputStream() );
                m_pOwner.OnPreAuthenticate( os );
                os.flush();

                // A wrong password ends the call at once.
                if ( m_szPassword.equals( br.readLine() ) )
                {
                    m_pOwner.authenticatedCaller();
                    do
                    {
                        m_pOwner.OnCommandPrompt( os );
                    }
                    while ( m_pOwner.processCommand( br.readLine(), os ) );
                }
            }
            catch ( IOException ex )
            {
                // An I/O error ends this call, not the server.
            }

            m_pOwner.disconnectingCaller();
            try { s.close(); } catch ( IOException ex ) { }
        }
    }
}

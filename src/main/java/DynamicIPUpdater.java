import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Background thread that registers this computer's name, local IP and service port with a name
 * server on PORT every UPDATE_TIME minutes, and reports each attempt to the owner.
 */
public class DynamicIPUpdater  extends Thread
{
    // data members
    protected String m_szServerName;    ///< Computer name (or IP) of name server to update
    protected String m_szComputerName;  ///< Name of computer to update registration for
    protected String m_szServicePort;   ///< Port service is accessible from
    /**
     * run sets this to 1; setting it to 0 from another thread ends the loop within about a second.
     */
    public volatile int m_nRunning;     ///< Non-zero while the timer thread is running
    public static final int PORT = 9999;            ///< The remote port we're talking to
    public static final int UPDATE_TIME = 10;       ///< Time in minutes to wait between updates
    protected DynamicIPUpdaterInterface m_pOwner;   ///< Reference to the parent object

    public void ForceUpdate()
    {
        // Takes the same lock run holds around its update, so a forced update never overlaps a
        // timed one.
        synchronized( this )
        {
            UpdateNameService();
        }
    }

    public void SetComputerName( String szComputerName )
    {
        synchronized( this )
        {
            m_szComputerName = szComputerName;
        }
    }

    public DynamicIPUpdater( String szServerName, String szComputerName, DynamicIPUpdaterInterface pOwner )
    {
        super();
        m_szServerName = szServerName;
        m_szComputerName = szComputerName;
        m_pOwner = pOwner;
        m_nRunning = 0;
        m_szServicePort = "";
    }

    /**
     * Sets the port to be used for the services announced.
     */
    public void setServicePort( String szPort )
    {
        m_szServicePort = szPort;
    }

    public void run()
    {
        // While we're running
        m_nRunning = 1;
        while ( m_nRunning != 0 )
        {
            // Do an update
            synchronized( this )
            {
                UpdateNameService();
            }

            // Check every second if we should continue
            for ( int i = 0; i < ( UPDATE_TIME * 60 ); i++ ) // Basic, yes, but works.
            {
                // An interrupt only cuts the current second short; it does not stop the thread.
                try { Thread.sleep( 1000 ); } catch ( InterruptedException ex ) { }
                if ( m_nRunning == 0 )
                {
                    break;
                }
            }
        }

    }

    protected void UpdateNameService()
    {
        NameResolver nr=new NameResolver();
        Socket s = null;
        BufferedReader br = null;
        InputStreamReader isr = null;
        OutputStreamWriter os = null;
        InetAddress lh = null;

        // Let owner know we're about to start
        if ( m_pOwner != null )
        {
            m_pOwner.OnPreUpdate( m_szServerName );
        }

        // Connect to the name server
        try
        {
            lh = InetAddress.getLocalHost();
            s = new Socket( m_szServerName, PORT );
            isr = new InputStreamReader( s.getInputStream() );
            br = new BufferedReader( isr );
            os = new OutputStreamWriter( s.getOutputStream() );
        }
        catch ( IOException ex )
        {
            if ( m_pOwner != null )
            {
                m_pOwner.OnUpdateFailure( "Unable to connect." );
            }
            return;
        }

        // Wait for a prompt
        try
        {
            nr.WaitForPrompt( ":", br );
            // Each command is sent only after the server's ":" prompt arrives, and lines end with
            // a bare carriage return.
            os.write( "HELO\r" );
            os.flush();
        }
        catch ( IOException e )
        {
            if ( m_pOwner != null )
            {
                m_pOwner.OnUpdateFailure( "Remote system unresponsive at connect." );
            }
            try { s.close(); } catch ( IOException x ) { }
            return;
        }

        // Get our IP address
        String szLocalIP = lh.toString();
        int i = szLocalIP.indexOf( "/" );
        szLocalIP = szLocalIP.substring( i + 1 );

        // Wait for prompt
        try
        {
            nr.WaitForPrompt( ":", br );
        }
        catch ( IOException e )
        {
            if ( m_pOwner != null )
            {
                m_pOwner.OnUpdateFailure( "Remote system unresponsive after HELO" );
            }
            try { s.close(); } catch ( IOException x ) { }
            return;
        }

        // Try to register ourselves and verify with get
        String szResult = null;
        try
        {
            synchronized( m_szComputerName )
            {
                // An empty service port still leaves a trailing space after the address.
                os.write( "add " + m_szComputerName + " " + szLocalIP + " " + m_szServicePort + "\r" );
                os.flush();

                nr.WaitForPrompt( ":", br );
                os.write( "get " + m_szComputerName + "\r" );
                os.flush();
            }

            // Only the first line after get is read. A line starting with "00" counts as success,
            // any other line goes to the owner as the failure reason, and end of stream counts as
            // a rejected registration.
            szResult = br.readLine();
            os.write( "bye\r" );
            os.flush();
            s.close();
        }
        catch ( IOException e )
        {
            if ( m_pOwner != null )
            {
                m_pOwner.OnUpdateFailure( "Remote system unresponsive after HELO" );
            }
            try { s.close(); } catch ( IOException x ) { }
            return;
        }

        // Let the owner know what happened
        if ( szResult == null )
        {
            if ( m_pOwner != null )
            {
                m_pOwner.OnUpdateFailure( "Nameserver rejected registration request." );
            }
        }
        else
        {
            if ( szResult.startsWith( "00" ) )
            {
                  if ( m_pOwner != null )
                  {
                      m_pOwner.OnUpdateSuccess( szResult );
                  }
            }
            else
            {
                if ( m_pOwner != null )
                {
                    m_pOwner.OnUpdateFailure( szResult );
                }
            }
        }
    }
}

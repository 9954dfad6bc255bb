/*
 * Stand-in for the dynamic IP name server that DynamicIPUpdater registers with; the real one is
 * outside this program. Start it with "java stubs/NameServer.java", then the simulator with
 * -Dnameserver=localhost. It keeps the registrations in memory while it runs and prints each
 * request it handles.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class NameServer
{
    public static final int PORT = 9999;    ///< DynamicIPUpdater.PORT

    public static void main( String[] args ) throws IOException
    {
        Map<String, String> registrations = new HashMap<>();
        ServerSocket ss = new ServerSocket( PORT );
        System.out.println( "Name server stand-in listening on port " + PORT );
        while ( true )
        {
            try ( Socket s = ss.accept() )
            {
                Serve( s, registrations );
            }
            catch ( IOException ex )
            {
                System.out.println( "Call ended: " + ex.getMessage() );
            }
        }
    }

    /**
     * Sends the prompt ":" on connect and after each command, until "bye" or the end of the
     * stream. Commands end in CR or LF. No reply before a prompt holds a ":", since the caller
     * reads up to the first one.
     */
    static void Serve( Socket s, Map<String, String> registrations ) throws IOException
    {
        BufferedReader br = new BufferedReader( new InputStreamReader( s.getInputStream() ) );
        OutputStreamWriter os = new OutputStreamWriter( s.getOutputStream() );
        String szCaller = s.getInetAddress().getHostAddress();
        StringBuilder sb = new StringBuilder();
        os.write( ":" );
        os.flush();
        for ( int c = br.read(); c >= 0; c = br.read() )
        {
            if ( c != '\r' && c != '\n' )
            {
                sb.append( ( char ) c );
                continue;
            }
            String[] szWords = sb.toString().trim().split( "\\s+" );
            sb.setLength( 0 );
            if ( szWords[0].isEmpty() )
                continue;
            System.out.println( "From " + szCaller + ": " + String.join( " ", szWords ) );

            if ( szWords[0].equalsIgnoreCase( "bye" ) )
                return;
            if ( szWords[0].equalsIgnoreCase( "add" ) && szWords.length == 4 )
            {
                registrations.put( szWords[1], szWords[2] + " " + szWords[3] );
                os.write( "00 " + szWords[1] + " registered\r\n" );
            }
            else if ( szWords[0].equalsIgnoreCase( "get" ) && szWords.length == 2 )
            {
                String szEntry = registrations.get( szWords[1] );
                if ( szEntry != null )
                    os.write( "00 " + szWords[1] + " " + szEntry + "\r\n" );
                else
                    os.write( "02 " + szWords[1] + " is not registered\r\n" );
            }
            else if ( ! szWords[0].equalsIgnoreCase( "HELO" ) )
            {
                os.write( "01 Unknown command or wrong arguments\r\n" );
            }
            os.write( ":" );
            os.flush();
        }
    }
}

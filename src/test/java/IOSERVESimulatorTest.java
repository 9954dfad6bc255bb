/*
 * Drives one IOSERVESimulator window, built once for the class, and reads its private members by
 * reflection. One test checks how the unlicensed window starts. Another runs a TelnetServer with
 * the window as owner on a free port and plays a caller over a socket, checking each reply
 * together with the LEDs, switches and status text. The third starts NameServer on a daemon thread
 * and watches the window's name registrations in the status text. All tests share the window, so
 * its status text and state carry from one test to the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JComboBox;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Builds the window unlicensed, as there is no renew.dat in the working folder, then starts its
 * services by hand: a TelnetServer on it, its DynamicIPUpdater, and the name server stand-in.
 */
public class IOSERVESimulatorTest
{
    private static IOSERVESimulator s_Window;

    @BeforeClass
    public static void BuildWindowUnlicensed()
    {
        // A renew.dat left in the working folder would build a licensed window, so the class stops
        // here.
        assertFalse( new File( "renew.dat" ).exists() );
        // Set before the window is built, so the window already sees it while it is constructed.
        System.setProperty( "nameserver", "localhost" );
        s_Window = new IOSERVESimulator();
    }

    private static Object Member( String szName ) throws Exception
    {
        // getDeclaredField finds only members declared in IOSERVESimulator itself, private ones
        // included; setAccessible lets the test read them.
        Field f = IOSERVESimulator.class.getDeclaredField( szName );
        f.setAccessible( true );
        return f.get( s_Window );
    }

    private static String StatusText() throws Exception
    {
        return ( ( JTextArea ) Member( "m_StatusBox" ) ).getText();
    }

    @Test
    public void StartsExpiredWithNeitherService() throws Exception
    {
        assertEquals( 405, s_Window.getWidth() );
        assertEquals( 350, s_Window.getHeight() );
        assertEquals( 1, s_Window.m_PowerLED.m_nState );
        assertTrue( StatusText().contains( "### Product has expired. ###" ) );
        assertTrue( StatusText().contains( "### FAILURE ###" ) );
        // Unlicensed, the window creates no Telnet service, so the test below starts its own.
        assertNull( s_Window.m_TelnetService );
    }

    // Sends a line, then reads up to its reply and the prompt that follows it.
    private static void Ask( OutputStreamWriter os, BufferedReader br, String szLine, String szReply ) throws IOException
    {
        os.write( szLine + "\r\n" );
        os.flush();
        // Matching the reply together with the prompt after it makes the read stop only once the
        // whole reply has arrived; an empty reply waits just for CR LF and the prompt.
        new NameResolver().WaitForPrompt( szReply + "\r\nIO_CMD: ", br );
    }

    @Test( timeout = 30000 )
    public void TelnetCallerDrivesTheBoard() throws Exception
    {
        int nPort;
        // Port 0 lets the system pick a free port, which is closed again at once so the server can
        // bind it.
        try ( ServerSocket free = new ServerSocket( 0 ) )
        {
            nPort = free.getLocalPort();
        }
        TelnetServer server = new TelnetServer( nPort, "CHANGE_ME", s_Window );
        server.start();
        // run sets m_nRunning only once its socket is open, so this wait keeps the caller from
        // connecting too early; if the port can't be opened the flag stays 0 and the timeout ends
        // the test.
        while ( server.m_nRunning == 0 )
            Thread.sleep( 10 );

        try ( Socket s = new Socket( "localhost", nPort ) )
        {
            BufferedReader br = new BufferedReader( new InputStreamReader( s.getInputStream() ) );
            new NameResolver().WaitForPrompt( "IOSERVE <SIMULATOR> V1.00 (c) 2003 Alex Sample\r\n\r\n\r\nAuthenticate:", br );
            s.getOutputStream().write( "guess\r\n".getBytes() );
            // A wrong password closes the call without a prompt, so the next read sees end of
            // stream.
            assertEquals( -1, br.read() );
        }

        try ( Socket s = new Socket( "localhost", nPort ) )
        {
            BufferedReader br = new BufferedReader( new InputStreamReader( s.getInputStream() ) );
            OutputStreamWriter os = new OutputStreamWriter( s.getOutputStream() );
            new NameResolver().WaitForPrompt( "Authenticate:", br );
            // The right password produces no reply text, only the command prompt, and lights the
            // connect LED.
            Ask( os, br, "CHANGE_ME", "" );
            assertEquals( 1, s_Window.m_ConnectLED.m_nState );

            // Arguments may be split by a comma or a space; after these writes only
            // m_LEDOutputs[1] of the first four is on.
            Ask( os, br, "digout 5,0", "\r\n0 written to digital output 5" );
            Ask( os, br, "digout 2 1", "\r\n1 written to digital output 2" );
            for ( int i = 0; i < 4; i++ )
                assertEquals( i == 1 ? 1 : 0, s_Window.m_LEDOutputs[i].m_nState );

            // Each doClick flips switch 2, so digin 2 reads 1 and then 0 again.
            s_Window.m_Switches[2].doClick();
            Ask( os, br, "digin 2", "\r\n1 read from digin(2)" );
            s_Window.m_Switches[2].doClick();
            Ask( os, br, "digin 2", "\r\n0 read from digin(2)" );
            Ask( os, br, "digin 6", "\r\n0 read from digin(6)" );

            // The window also logs a temperature derived from the reading, here 74.
            Ask( os, br, "anain 0", "\r\n1900 received from analog input 0" );
            assertTrue( StatusText().contains( "Temperature = 74\n" ) );
            Ask( os, br, "anain 3", "\r\n2048 received from analog input 3" );

            // Unlike the other replies, the command list starts without a blank line.
            Ask( os, br, "?", "anain digin digout robert\r\nledout quit\r\n" );
            Ask( os, br, "ledout", "\r\n1 written to LED 0" );
            // Successive robert commands alternate between two different replies.
            Ask( os, br, "robert", "Ahh, never mind." );
            Ask( os, br, "robert", "\r\nInsufficientDonutsException at java.yourProgram.main:83" );
            Ask( os, br, "fly", "\r\nInvalid command." );

            // quit is sent without Ask, because the server ends the call instead of prompting, so
            // the read sees end of stream.
            os.write( "quit\r\n" );
            os.flush();
            assertEquals( -1, br.read() );
            assertEquals( 0, s_Window.m_ConnectLED.m_nState );
            assertTrue( StatusText().endsWith( "Dumping remote user.\n" ) );
        }
    }

    @Test( timeout = 30000 )
    public void NameServerRegistrations() throws Exception
    {
        JComboBox box = ( JComboBox ) Member( "m_NameBox" );
        box.setSelectedItem( "GILLIGAN" );
        // No name server is listening yet, so choosing a name logs a failed connection.
        assertTrue( StatusText().endsWith( "Dynamic IP Update FAILURE. Reason: Unable to connect.\n" ) );

        Thread stub = new Thread( () ->
        {
            try
            {
                // main loops forever, so the thread is a daemon and the JVM can still exit; the
                // IOException is wrapped because a Runnable may not throw checked exceptions.
                NameServer.main( new String[0] );
            }
            catch ( IOException ex )
            {
                throw new RuntimeException( ex );
            }
        } );
        stub.setDaemon( true );
        stub.start();
        while ( true )
        {
            // Polls until the port accepts, so the updater doesn't start before the server
            // listens.
            try ( Socket s = new Socket( "localhost", DynamicIPUpdater.PORT ) )
            {
                break;
            }
            catch ( IOException ex )
            {
                Thread.sleep( 10 );
            }
        }

        // The timed updater registers the name chosen last at once.
        String szAddress = InetAddress.getLocalHost().getHostAddress();
        s_Window.m_IPUpdater.start();
        while ( ! StatusText().endsWith( "Dynamic IP Update: Success. Status:\r\n00 GILLIGAN " + szAddress + " 5000\n" ) )
            Thread.sleep( 10 );
        // Clearing the flag ends the updater's loop, so it stops registering.
        s_Window.m_IPUpdater.m_nRunning = 0;

        box.setSelectedItem( "SKIPPER" );
        // Checked without waiting, since choosing a name registers it at once.
        assertTrue( StatusText().endsWith( "Dynamic IP Update: Success. Status:\r\n00 SKIPPER " + szAddress + " 5000\n" ) );
    }
}

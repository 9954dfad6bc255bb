/*
 * Checks that a saved ExpirationMonitor's validity follows its expiry date, that loading a file
 * holding another object, or no file at all, gives null, and that the interactive tool, run as a
 * separate JVM with its answers piped in, re-asks bad answers and writes a file that loads back.
 * Each test gets a fresh temporary folder, so files never carry over between tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExpirationMonitorTest
{
    @Rule
    public TemporaryFolder m_Folder = new TemporaryFolder();

    @Test
    public void SavedDateDecidesValidity() throws Exception
    {
        String szFile = new File( m_Folder.getRoot(), "renew.dat" ).getPath();
        ExpirationMonitor em = new ExpirationMonitor();
        // A new monitor with no date set counts as not valid.
        assertFalse( em.isValid() );

        Calendar ca = Calendar.getInstance();
        // One day either side of now keeps each result independent of the time of day the test
        // runs.
        ca.add( Calendar.DAY_OF_MONTH, 1 );
        em.setExpireDate( ca );
        // The second save writes over this same file.
        assertTrue( em.saveInstance( szFile ) );
        assertTrue( ExpirationMonitor.loadInstance( szFile ).isValid() );

        ca = Calendar.getInstance();
        ca.add( Calendar.DAY_OF_MONTH, -1 );
        em.setExpireDate( ca );
        assertTrue( em.saveInstance( szFile ) );
        assertFalse( ExpirationMonitor.loadInstance( szFile ).isValid() );
    }

    @Test
    public void OtherObjectOrNoFileLoadsAsNull() throws Exception
    {
        File f = m_Folder.newFile( "other.dat" );
        try ( ObjectOutputStream oo = new ObjectOutputStream( new FileOutputStream( f ) ) )
        {
            // A serializable object of another type, so the file reads back but holds no monitor.
            oo.writeObject( new ArrayList<String>() );
        }
        assertNull( ExpirationMonitor.loadInstance( f.getPath() ) );
        assertNull( ExpirationMonitor.loadInstance( new File( m_Folder.getRoot(), "none.dat" ).getPath() ) );
    }

    // Runs the tool as a user does, with the answers piped in all at once.
    private boolean RunTool( String szAnswers ) throws Exception
    {
        // The child JVM uses this test's class path, so it runs the same ExpirationMonitor; its
        // output is discarded, with errors merged in.
        Process p = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java", "-cp",
            System.getProperty( "java.class.path" ), "ExpirationMonitor" )
            .redirectOutput( ProcessBuilder.Redirect.DISCARD ).redirectErrorStream( true ).start();
        try ( OutputStream os = p.getOutputStream() )
        {
            // Closing the stream ends the tool's input, so a tool still wanting answers sees end
            // of input instead of waiting.
            os.write( szAnswers.getBytes() );
        }
        boolean bEnded = p.waitFor( 10, TimeUnit.SECONDS );
        p.destroyForcibly();
        return bEnded;
    }

    @Test
    public void ToolReasksBadAnswersAndWritesTheFile() throws Exception
    {
        String szFile = new File( m_Folder.getRoot(), "renew.dat" ).getPath();
        // Answers in order: path, "soon" (refused year), 2099, 13 (refused month), 12, 31.
        assertTrue( RunTool( szFile + "\nsoon\n2099\n13\n12\n31\n" ) );

        ExpirationMonitor em = ExpirationMonitor.loadInstance( szFile );
        assertTrue( em.isValid() );
        assertEquals( 2099, em.m_ExpireDate.get( Calendar.YEAR ) );
        // Calendar months count from zero, so the typed 12 comes back as Calendar.DECEMBER.
        assertEquals( Calendar.DECEMBER, em.m_ExpireDate.get( Calendar.MONTH ) );
        assertEquals( 31, em.m_ExpireDate.get( Calendar.DAY_OF_MONTH ) );

        // Input that ends before the month ends the tool without a file.
        String szShort = new File( m_Folder.getRoot(), "short.dat" ).getPath();
        // Gives only the path and year, and the tool must still end within the wait.
        assertTrue( RunTool( szShort + "\n2099\n" ) );
        assertFalse( new File( szShort ).exists() );
    }
}

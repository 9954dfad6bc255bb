import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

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
        assertFalse( em.isValid() );

        Calendar ca = Calendar.getInstance();
        ca.add( Calendar.DAY_OF_MONTH, 1 );
        em.setExpireDate( ca );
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
            oo.writeObject( new ArrayList<String>() );
        }
        assertNull( ExpirationMonitor.loadInstance( f.getPath() ) );
        assertNull( ExpirationMonitor.loadInstance( new File( m_Folder.getRoot(), "none.dat" ).getPath() ) );
    }

    @Test( timeout = 10000 )
    public void ToolReasksBadAnswersAndWritesTheFile() throws Exception
    {
        String szFile = new File( m_Folder.getRoot(), "renew.dat" ).getPath();
        // One stream a line, as a terminal hands over each typed line on its own.
        List<InputStream> lines = new ArrayList<>();
        for ( String szLine : new String[] { szFile, "soon", "2099", "13", "12", "31" } )
            lines.add( new ByteArrayInputStream( ( szLine + "\n" ).getBytes() ) );
        InputStream in = System.in;
        System.setIn( new SequenceInputStream( Collections.enumeration( lines ) ) );
        try
        {
            ExpirationMonitor.main( new String[0] );
        }
        finally
        {
            System.setIn( in );
        }

        ExpirationMonitor em = ExpirationMonitor.loadInstance( szFile );
        assertTrue( em.isValid() );
        assertEquals( 2099, em.m_ExpireDate.get( Calendar.YEAR ) );
        assertEquals( Calendar.DECEMBER, em.m_ExpireDate.get( Calendar.MONTH ) );
        assertEquals( 31, em.m_ExpireDate.get( Calendar.DAY_OF_MONTH ) );
    }
}

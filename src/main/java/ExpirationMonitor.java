import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Holds an expiry date and saves or restores itself with Java serialization.
 */
public class ExpirationMonitor implements Serializable
{
    // Returns the expiration date as a printable string
    public String getExpireDate()
    {
        // Throws NullPointerException if no expiry date was ever set.
        return( m_ExpireDate.getTime().toString() );
    }

    protected Calendar    m_ExpireDate = null; ///< The expiration date
    protected Calendar    m_CurrentTime = null;///< A cache for the current date/time

    /**
     * Sets the date at which this object will expire.
     *
     * @param ca A java.util.Calendar object representing the expiration
     *           date.
     */
    public void setExpireDate( Calendar ca )
    {
        m_ExpireDate = ca;
    }

    /**
     * Checks the expiration date
     *
     * @return Returns true if the object is still valid
     *         and false if it has expired.
     */
    public boolean isValid()
    {
        // An object with no date counts as expired.
        if ( m_ExpireDate == null )
        {
            return ( false );
        }

        m_CurrentTime = Calendar.getInstance();
        // Valid only strictly before the expiry instant; at or after it, the object has expired.
        if ( m_CurrentTime.before( m_ExpireDate ) )
        {
            return( true );
        }

        return( false );
    }

    /**
     * Saves an instance of this object given the filename to the
     * local disk
     */
    public boolean saveInstance( String szFilename )
    {
        FileOutputStream fo = null;
        ObjectOutputStream oo = null;

        try
        {
            // Replaces any existing file of that name; any I/O failure returns false.
            fo = new FileOutputStream( szFilename );
            oo = new ObjectOutputStream( fo );
            oo.writeObject( this );
            fo.close();
        }
        catch( IOException I )
        {
            return( false );
        }

        return( true );
    }

    /**
     * Loads an instance of this object given a filename.
     *
     * @return An instance of ExpirationMonitor that was pulled from
     *         disk.
     */
    public static ExpirationMonitor loadInstance( String szFilename )
    {
        FileInputStream fi = null;
        ObjectInputStream oi = null;
        Object obj = null;

        try
        {
            fi = new FileInputStream( szFilename );
            // Only ExpirationMonitor, Calendar and TimeZone subclasses, and arrays of primitives,
            // may be resolved from the stream. Any other class aborts the read with
            // InvalidClassException, which becomes a null return.
            oi = new ObjectInputStream( fi )
            {
                @Override
                protected Class<?> resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException
                {
                    Class<?> c = super.resolveClass( desc );
                    if ( c == ExpirationMonitor.class
                         || Calendar.class.isAssignableFrom( c )
                         || TimeZone.class.isAssignableFrom( c )
                         || ( c.isArray() && c.getComponentType().isPrimitive() ) )
                    {
                        return( c );
                    }
                    throw new InvalidClassException( desc.getName(), "Unexpected class in stream" );
                }
            };
            obj = oi.readObject();
            fi.close();

            // Validate type
            if ( ! obj.getClass().getName().equalsIgnoreCase( "ExpirationMonitor" ) )
            {
                return( null );
            }
        }
        catch( IOException I )
        {
            // Every read or resolution failure yields null rather than an exception.
            return( null );
        }
        catch( ClassNotFoundException I )
        {
            return( null );
        }

        return ( ExpirationMonitor ) obj;
    }

    public static void main( String[] args )
    {
        String szFilename = null;
        boolean bResult = false;
        ExpirationMonitor em = new ExpirationMonitor();
        Calendar ca = Calendar.getInstance();
        int nValue = 0;

        System.out.println( ":: Create new ExpirationMonitor object ::" );
        szFilename = KeyboardInput.Input( "\n\nWhat name to write object to?" );
        nValue = KeyboardInput.Input( "Expiration year?", 0, 3000 );
        ca.set( Calendar.YEAR, nValue );
        nValue = KeyboardInput.Input( "Month of expiration (1-12)?", 1, 12 );
        // Calendar months are zero-based, so input 1 (January) becomes 0.
        ca.set( Calendar.MONTH, nValue - 1 );
        nValue = KeyboardInput.Input( "What day of month to expire?", 1, 31 );
        // Under a lenient Calendar an out-of-range day rolls forward, e.g. February 31 lands in
        // early March.
        ca.set( Calendar.DAY_OF_MONTH, nValue );
        // Drop unsettable time
        ca.set( Calendar.HOUR_OF_DAY, 0 );
        ca.set( Calendar.MINUTE, 0 );
        ca.set( Calendar.SECOND, 0 );
        System.out.println( "Expiration Date: " + ca.getTime() );
        em.setExpireDate( ca );

        bResult = em.saveInstance( szFilename );
        if ( bResult )
        {
            System.out.println( "Successfully created object in " + szFilename );
        }
        else
        {
            System.out.println( "Failed to write file " + szFilename );
        }
    }

}

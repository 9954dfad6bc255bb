import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.NoSuchElementException;

public class KeyboardInput
{
	// One reader serves every question, so lines it has read ahead stay for the next one.
	static BufferedReader m_Reader = new BufferedReader( new InputStreamReader( System.in ) );

    static String Input( String message )
	{
		BufferedReader br = m_Reader;
		if(message != null)
			System.out.print( message );
		try
		{
    		// This returns null at end of input and "" on an IOException.
    		return( br.readLine( ) );
    	}
		catch ( IOException ioe )
		{
			return "";
    	}
	}
	
	static int Input( String message, int Min, int Max)
	{
		double dResult = Input(message, (double)Min, (double)Max);
		// The cast truncates toward zero, so 3.9 becomes 3.
		return (int) dResult;
	}
	
	
	/**
	*   Prompts until a number between Min and Max (inclusive) is entered.
	*
	*   @param message
	*       The prompt to print before each read; null prints nothing.
	*
	*   @param Min
	*       minimum accepted value.
	*
	*   @param Max
	*       maximum accepted value.
	 */
	static double Input( String message, double Min, double Max )
	{
		double dReturnValue;
		BufferedReader br = m_Reader;
		
		while( true )
		{
			if(message != null)
				System.out.print( message );

			try
			{
				String Buffer = br.readLine( );
				// At end of input readLine gives null. parseDouble then throws
				// NullPointerException, which ends the questions below.
				dReturnValue = Double.parseDouble( Buffer );
			}
			catch ( IOException ioe )
			{
				dReturnValue = 0.0;
			}
			catch ( NumberFormatException x )
			{
				System.out.println( "Please enter a valid number.\n" );
				continue;
			}
			catch ( NullPointerException x )
			{
				System.out.println( "NullPointerException trapped." );
				throw new NoSuchElementException( "End of input." );
			}

			/* check limits */
			if ( (dReturnValue < Min) || (dReturnValue > Max))
			{
				System.out.println( "Input value must be between " + Min + " and " + Max + "\n" );
				continue;
			}
			else
			{
			 	return dReturnValue;
			}
		}
	}

}

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Reads a name server's replies up to its prompt.
 */
public class NameResolver
{
    /**
     * Reads characters until the text read ends with the prompt. No line end follows a prompt,
     * so lines can't be read here.
     *
     * @throws IOException at end of stream, so that a silent server is reported, not waited on.
     */
    public void WaitForPrompt( String szPrompt, BufferedReader br ) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        while ( ! sb.toString().endsWith( szPrompt ) )
        {
            int c = br.read();
            if ( c < 0 )
            {
                throw new IOException( "End of stream before prompt \"" + szPrompt + "\"" );
            }
            sb.append( ( char ) c );
        }
    }
}

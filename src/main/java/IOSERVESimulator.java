/*
 * Runs a desktop window that stands in for an I/O board served over TELNET. Four toggle switches
 * act as digital inputs, four drawn LEDs act as digital outputs, and a slider acts as the
 * temperature sensor on analog channel 0. The constructor builds the window and checks a licence
 * loaded from renew.dat. Only when that licence is valid does it start a dynamic IP updater and a
 * TELNET server, trying ports from 5000 upward. Both services call back into the frame through the
 * two interfaces, and processCommand parses each command line, reads or sets the simulated
 * hardware and writes the reply to the caller, while Status appends every event to the on-screen
 * log.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class IOSERVESimulator extends JFrame implements TelnetStatusInterface, DynamicIPUpdaterInterface
{
	protected DynamicIPUpdater m_IPUpdater;

	protected TelnetServer m_TelnetService;

	/**
	 * These LEDs are painted by paint, not added as components; index 0 stands for digital output
	 * 4 and index 3 for output 7.
	 */
	protected LED[] m_LEDOutputs;

	/**
	 * The switches are digital inputs 0 to 3, read by the digin command.
	 */
	protected ToggleSwitch[] m_Switches;

	protected LED m_PowerLED;

	/**
	 * Lit while a TELNET caller is connected: connectionFrom sets it and disconnectingCaller
	 * clears it.
	 */
	protected LED m_ConnectLED;
	
	protected ExpirationMonitor m_Monitor;
	
	/**
	 * The port loop tries 5000 up to 5004; HIGH_TELNET_PORT itself is never tried and only marks
	 * that every port failed.
	 */
	public final int TELNET_PORT = 5000;
	public final int HIGH_TELNET_PORT = 5005;
	
	/**
	 * Index of the next reply of the robert command, kept in 0 to 3 by the modulo after each use.
	 */
	protected int m_RobertState;

	public IOSERVESimulator()
	{
		m_RobertState = 0;
		// initComponents must run first, because it creates the widgets and gives the marker
		// buttons the bounds whose locations place the switches and LEDs below.
		initComponents();
		m_TempSlider.setBackground(this.getBackground());
		// The range 0 to 360 matches the 32 and 212 labels through the anain conversion, and the
		// start value 84 reads as 74 degrees there.
		m_TempSlider.setMaximum(360);
		m_TempSlider.setMinimum(0);
		m_TempSlider.setValue(84);

		m_NameBox.setBackground(this.getBackground());
		String user = System.getProperty("user.name");
		String os_name = System.getProperty("os.name");
		if(user != null)
			m_NameBox.addItem(user);
		else
			m_NameBox.addItem("DEFAULT");
		m_NameBox.addItem("SKIPPER");
		m_NameBox.addItem("GILLIGAN");

		// Initialize the switches
		m_Switches = new ToggleSwitch[4];
		// The marker buttons are only position guides: they are hidden, and their locations anchor
		// the hand-placed widgets because the content pane has no layout manager.
		m_InMarker.setVisible(false);
		int i;
		for(i = 0; i < m_Switches.length; i++)
		{
			m_Switches[i] = new ToggleSwitch();
			m_Switches[i].setSize(30, 30);
			m_Switches[i].SetBackgroundColor(this.getBackground());
			// Switches sit 50 px apart, starting from the input marker at (20, 70), so their x
			// values are 20, 70, 120 and 170.
			m_Switches[i].setLocation(m_InMarker.getLocation().x + (i * 50), m_InMarker.getLocation().y);
			this.getContentPane().add(m_Switches[i]);
			m_Switches[i].setVisible(true);

			JLabel x = new JLabel("IN[" + i + "]");
			x.setLocation(m_Switches[i].getLocation().x + 5, m_Switches[i].getLocation().y + 30);
			x.setSize(40, 30);
			x.setVisible(true);
			this.getContentPane().add(x);
		}

		// Now the LED's
		m_LEDOutputs = new LED[4];
		m_PowerLED = new LED();
		m_ConnectLED = new LED();
		m_OutMarker.setVisible(false);
		for(i = 0; i < m_LEDOutputs.length; i++)
		{
			m_LEDOutputs[i] = new LED();
			m_LEDOutputs[i].SetSize(15);
			// Labels run OUT4 to OUT7 because only digital outputs 4 through 7 are simulated.
			m_LEDOutputs[i].SetText("OUT" + (i + 4));
			m_LEDOutputs[i].SetState(0);
			// LEDs sit 40 px apart, starting from the output marker at (250, 110), so their
			// centres fall at x 250, 290, 330 and 370.
			Point p = new Point(m_OutMarker.getLocation().x + (i * 40), m_OutMarker.getLocation().y);
			m_LEDOutputs[i].SetLocation(p);
		}

		m_PwrMarker.setVisible(false);
		m_PowerLED.SetText("PWR");
		m_PowerLED.SetState(1);
		m_PowerLED.SetOnColor(Color.GREEN);
		m_PowerLED.SetOffColor(Color.BLACK);
		m_PowerLED.SetSize(10);
		m_PowerLED.SetLocation(m_PwrMarker.getLocation());

		m_ConMarker.setVisible(false);
		m_ConnectLED.SetText("CON");
		m_ConnectLED.SetState(0);
		m_ConnectLED.SetOnColor(new Color(255, 255, 0));
		m_ConnectLED.SetOffColor(new Color(128, 128, 0));
		m_ConnectLED.SetSize(10);
		m_ConnectLED.SetLocation(m_ConMarker.getLocation());

		setVisible(true);
		getContentPane().setBackground(new Color(204, 255, 255));
		m_StatusBox.setFont(new java.awt.Font("Courier", Font.BOLD, 12));
		
		// Decide whether we are licensed
		ExpirationMonitor temp = ExpirationMonitor.loadInstance("renew.dat");
		// When no saved monitor can be loaded, a new one is made; an expired licence leaves both
		// network services unstarted.
		if(temp != null)
			m_Monitor = temp;
		else
			m_Monitor = new ExpirationMonitor();
		
		if(!m_Monitor.isValid())
		{
			Status("\r\n\r\n ### Product has expired. ###\r\n\r\nContact vendor for update.");
		}
		else
		{
			Status(("Product licensed until " + m_Monitor.getExpireDate()));
		}

		// Start the Dynamic IP Updater
		Status("Initializing IOSERVE Simulator Components:");
		Status("Operating System: " + os_name);
		Status("Starting Dynamic IP Update Service...");
		
		// The updater starts with whichever name was selected first. Later choices reach it
		// through m_NameBoxActionPerformed. The system property nameserver names the server's host.
		m_IPUpdater = new DynamicIPUpdater(System.getProperty("nameserver", "ioserve-host.example"), (String) m_NameBox.getSelectedItem(), this);
		
		m_IPUpdater.setServicePort(this.TELNET_PORT + " ");
			
		if(m_Monitor.isValid())
			m_IPUpdater.start();
		
		try
		{
			// The pause lets the just-started updater thread run for 400 ms before its m_nRunning
			// flag is read.
			Thread.sleep(400);
		}
		catch(InterruptedException ex) {};

		if(m_IPUpdater.m_nRunning != 0)
			Status("Success - Dynamic IP service now running.");
		else
			Status("### FAILURE ###");

		if(m_Monitor.isValid())
		{
			// We have to start the Telnet service
			for(i = TELNET_PORT; i < HIGH_TELNET_PORT; i++)
			{
				Status("Starting TELNET service on port " + i);
				// The system property telnetpassword sets the callers' password.
				m_TelnetService = new TelnetServer(i, System.getProperty("telnetpassword", "CHANGE_ME"), this);
				m_TelnetService.start();
				try
				{
					Thread.sleep(400);
				}
				catch(InterruptedException ex) {};

				if(m_TelnetService.m_nRunning != 0)
				{
					Status("Success - Telnet service now running.");

					// Make sure the dynamic IP updater reports the port that actually opened
					m_IPUpdater.setServicePort(i + " ");
					break;
				}
				else
				{
					if(os_name.indexOf("XP") >= 0)
					{
						Status("Sorry to hear that you're using Windows XP!");
					}
					Status("### FAILURE starting on port " + i + ", retrying. ###");
				}
			}
			// Because break leaves i at the port that opened, i reaching HIGH_TELNET_PORT means
			// every port from 5000 to 5004 failed.
			if(i == HIGH_TELNET_PORT)
				Status("Unable to start Telnet service.");
		}
		
		invalidate();
		repaint();
	}

	public void paint(Graphics g)
	{
		// super.paint draws the Swing children first, so the LEDs painted next appear on top; each
		// repaint redraws them from their stored state.
		super.paint(g);
		Graphics2D dc = (Graphics2D) g;
		m_PowerLED.draw(dc);
		m_ConnectLED.draw(dc);
		for(int i = 0; i < this.m_LEDOutputs.length; i++)
		{
			m_LEDOutputs[i].draw(dc);
		}
	}

	public void Status(String szAddition)
	{
		m_StatusBox.append(szAddition + "\n");
		// Moving the caret to the end of the text keeps the newest line in view.
		m_StatusBox.moveCaretPosition(m_StatusBox.getText().length());
	}

	private void initComponents()//GEN-BEGIN:initComponents
	{
		jScrollPane1 = new JScrollPane();
		m_StatusBox = new JTextArea();
		jLabel1 = new JLabel();
		m_PwrMarker = new JButton();
		m_ConMarker = new JButton();
		m_OutMarker = new JButton();
		m_InMarker = new JButton();
		jLabel2 = new JLabel();
		m_NameBox = new JComboBox<>();
		jLabel3 = new JLabel();
		m_TempSlider = new JSlider();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		jLabel6 = new JLabel();
		jLabel7 = new JLabel();

		// With a null layout every widget needs explicit bounds, which the setBounds calls below
		// provide.
		getContentPane().setLayout(null);

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("IOSERVE (tm) Simulator V1.00 (c) 2004 Alex Sample");
		setBackground(new Color(204, 255, 255));
		setResizable(false);
		// Closing the window goes through exitForm, which ends the whole process.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				exitForm(evt);
			}
		});

		jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		m_StatusBox.setBackground(new Color(255, 255, 204));
		m_StatusBox.setEditable(false);
		jScrollPane1.setViewportView(m_StatusBox);

		getContentPane().add(jScrollPane1);
		jScrollPane1.setBounds(10, 210, 380, 100);

		jLabel1.setText("Simulator Status");
		getContentPane().add(jLabel1);
		jLabel1.setBounds(10, 190, 160, 20);

		m_PwrMarker.setFont(new Font("Dialog", Font.PLAIN, 8));
		m_PwrMarker.setText("PWR LED");
		m_PwrMarker.setEnabled(false);
		getContentPane().add(m_PwrMarker);
		m_PwrMarker.setBounds(20, 50, 60, 30);

		m_ConMarker.setFont(new Font("Dialog", Font.PLAIN, 8));
		m_ConMarker.setText("CON");
		m_ConMarker.setEnabled(false);
		getContentPane().add(m_ConMarker);
		m_ConMarker.setBounds(60, 50, 60, 30);

		m_OutMarker.setFont(new Font("Dialog", Font.PLAIN, 8));
		m_OutMarker.setText("OUT");
		m_OutMarker.setEnabled(false);
		getContentPane().add(m_OutMarker);
		m_OutMarker.setBounds(250, 110, 60, 20);

		m_InMarker.setFont(new Font("Dialog", Font.PLAIN, 8));
		m_InMarker.setText("SW1");
		m_InMarker.setEnabled(false);
		getContentPane().add(m_InMarker);
		m_InMarker.setBounds(20, 70, 60, 30);

		jLabel2.setText("Digital Inputs");
		getContentPane().add(jLabel2);
		jLabel2.setBounds(50, 40, 160, 20);

		m_NameBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				m_NameBoxActionPerformed(evt);
			}
		});

		getContentPane().add(m_NameBox);
		m_NameBox.setBounds(20, 160, 110, 20);

		jLabel3.setText("System Name");
		getContentPane().add(jLabel3);
		jLabel3.setBounds(20, 140, 100, 20);

		getContentPane().add(m_TempSlider);
		m_TempSlider.setBounds(170, 160, 200, 16);

		jLabel4.setText("LM34 Temperature Sensor");
		getContentPane().add(jLabel4);
		jLabel4.setBounds(190, 140, 180, 20);

		jLabel5.setText("32");
		getContentPane().add(jLabel5);
		jLabel5.setBounds(170, 180, 20, 20);

		jLabel6.setText("212");
		getContentPane().add(jLabel6);
		jLabel6.setBounds(350, 180, 40, 20);

		jLabel7.setText("Digital Outputs");
		getContentPane().add(jLabel7);
		jLabel7.setBounds(240, 30, 160, 20);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the fixed 405 by 350 window on the screen.
		setBounds((screenSize.width - 405) / 2, (screenSize.height - 350) / 2, 405, 350);
	}
	//GEN-END:initComponents

	private void m_NameBoxActionPerformed(ActionEvent evt)
	{
		// Adding the first item to the empty combo box in the constructor fires this handler
		// before m_IPUpdater exists, so that call must be ignored.
		if(m_IPUpdater == null)
			return;

		m_IPUpdater.SetComputerName((String) m_NameBox.getSelectedItem());
		m_IPUpdater.ForceUpdate();
	}
	
	final void exitForm(WindowEvent evt)
	{
		// System.exit stops every thread, including the TELNET and updater services started by the
		// constructor.
		System.exit(0);
	}

	public static void main(String args[])
	{
		(new IOSERVESimulator()).show();
	}

	public void OnPreUpdate(String szServerName)
	{
		Status("Dynamic IP Update beginning...");
	}

	public void OnUpdateFailure(String szReason)
	{
		Status("Dynamic IP Update FAILURE. Reason: " + szReason);
	}

	public void OnUpdateSuccess(String szResult)
	{
		Status("Dynamic IP Update: Success. Status:\r\n" + szResult);
	}

	public void authenticatedCaller()
	{
		Status("TELNET caller authenticated successfully.");
	}

	public void awaitingConnection()
	{
	}

	public void connectionFrom(String szIPAddress)
	{
		// The LED state changes only in memory; the repaint is what shows it on screen.
		m_ConnectLED.SetState(1);
		Status("Incoming TELNET connect from " + szIPAddress);
		repaint();
	}

	public void disconnectingCaller()
	{
		Status("Dumping remote user.");
		m_ConnectLED.SetState(0);
		repaint();
	}

	/**
	 * Returns false only for a null line, a null writer or quit, and true for everything else,
	 * including blank lines and unknown commands; each reply goes to fo and is echoed to the log.
	 */
	public boolean processCommand(String szCommandLine, OutputStreamWriter fo) throws IOException
	{
		if(szCommandLine == null) return false;
		if(fo == null) return false;

		// Tokens split on spaces and commas, so "digout 5,1" equals "digout 5 1"; at most ten are
		// read, and nextToken throws once the line runs out, which ends the loop with nTokens
		// holding the count.
		StringTokenizer tk = new StringTokenizer(szCommandLine, " ,");
		int nValue = 0, nTokens = 0, nOutput = 0;
		String szTokens[] = new String[10];
		
		Status("IO_CMD: " + szCommandLine);

		try
		{
			nTokens = 0;
			for(int i = 0; i < szTokens.length; i++)
			{
				szTokens[i] = tk.nextToken();
				nTokens++;
			}
		}
		catch(NoSuchElementException x)
		{
		}

		if(nTokens == 0)
			return true;

		// Command names are matched without regard to case, apart from "?".
		if(szTokens[0].equalsIgnoreCase("quit"))
			return false;

		if(szTokens[0].equals("?"))
		{
			String temp = "\r\nIOSERVE Simulator Supported Command Set\r\n\r\n" +
				"anain digin digout robert\r\nledout quit\r\n";
			this.Status(temp);
			fo.write(temp);
			return true;
		}

		// Process LED output command
		if(szTokens[0].equalsIgnoreCase("ledout"))
		{
			// With fewer than three tokens, ledout reports value 1 on LED 0; in every case it only
			// echoes and changes no LED.
			if(nTokens < 3)
			{
				nOutput = 0;
				nValue = 1;
			}
			else
			{
				nOutput = atoi(szTokens[1]);
				nValue = atoi(szTokens[2]);
			}
			this.Status(nValue + " written to LED " + nOutput);
			Status("But it doesn't matter anyway, since you CAN'T");
			Status("SEE the freakin' LEDs!!!");
			
			fo.write("\r\n" + nValue + " written to LED " + nOutput);
			return true;
		}

		// Cycles through a fixed set of joke replies
		if(szTokens[0].equalsIgnoreCase("robert"))
		{
			Status(szCommandLine);
			switch(m_RobertState)
			{
				case 0:
					fo.write("\r\nHi, I'm HAL, your faithful remote weatherstation computer thingy...\r\nAhh, never mind.");
					break;

				case 1:
					fo.write("\r\nInsufficientDonutsException at java.yourProgram.main:83");
					break;

				case 2:
					fo.write("\r\nNo, BJ's not here yet. Wait another 20 minutes!");
					break;

				case 3:
					fo.write("\r\nYo, dude. Stop playing the HAPPY FARMER or I'll have to unplug your computer.");
					break;
				default:
					break;
			}
			m_RobertState = (m_RobertState + 1) % 4;
			return true;
		}
		
		// Do same for the write to digital output command
		if(szTokens[0].equalsIgnoreCase("digout"))
		{
			// For a bare "digout", szTokens[1] is null and atoi gives 0, so the result is output 0
			// with value 0. The & 0x07 keeps the low three bits (13 becomes 5), and & 0x01 keeps
			// the value at 0 or 1.
			if(nTokens < 2)
			{
				nOutput = 0;
				nValue = 1;
			}
			if(nTokens < 3)
			{
				nValue = 0;	// Only the output number was given
				nOutput = atoi(szTokens[1]) & 0x07;	// Make only 0-7 valid
			}
			if(nTokens >= 3)	// Usual operation
			{
				nOutput = atoi(szTokens[1]) & 0x07;
				nValue = atoi(szTokens[2]) & 0x01;
			}
			// Outputs 0 to 3 are only logged, while outputs 4 to 7 map to LED indices 0 to 3.
			if(nOutput < 4)
			{
				this.Status("DIGOUT: Only outputs [4] through [7] simulated, ignored.\r\n");
			}
			if(nOutput > 3)
			{
				// The LED lights for a written 0 and goes dark for a 1, since its state is nValue
				// ^ 1; for example, "digout 6 0" lights OUT6. It is drawn at once through
				// getGraphics rather than waiting for a repaint.
				m_LEDOutputs[nOutput - 4].SetState(nValue ^ 1);
				m_LEDOutputs[nOutput - 4].draw((Graphics2D) getGraphics());
			}
			
			Status(nValue + " written to digital output " + nOutput + "\r\n");
			fo.write("\r\n" + nValue + " written to digital output " + nOutput);
			return true;
		}

		// Do same for the read from digital input command
		if(szTokens[0].equalsIgnoreCase("digin"))
		{
			// Masking works as in digout; inputs 4 to 7 always read 0, and inputs 0 to 3 read 1
			// when their switch is selected.
			if(nTokens < 2)
				nOutput = 0;
			if(nTokens > 1)
				nOutput = atoi(szTokens[1]) & 0x07;

			nValue = 0;
			if(nOutput < 4)
			{
				if(m_Switches[nOutput].isSelected())
					nValue = 1;
			}
			Status(nValue + " read from digin(" + nOutput + ")\r\n");
			fo.write("\r\n" + nValue + " read from digin(" + nOutput + ")");
			return true;
		}

		// Constants for turning the simulated A/D count into an LM34 voltage
		double dVoltage = 0.0;
		// Together with F, 2 * K / F works out to -0.005 V per count.
		double K = -10.24; // scale factor
		double F = 4096; // full-scale A/D count
		DecimalFormat df = new DecimalFormat("#.###");
		
		if(szTokens[0].equalsIgnoreCase("anain"))
		{
			if(nTokens < 2)
				nOutput = 0;
			if(nTokens > 1)
				nOutput = atoi(szTokens[1]) & 0x07;

			// Only channel 0 is simulated; every other channel returns the mid-scale count 0x800,
			// which is 2048.
			if(nOutput == 0)
			{
				// Channel 0 is the temperature sensor; the slider sets the temperature.
				nValue = 1984 - this.m_TempSlider.getValue();
				
				// With the slider at 84 the count is 1900, and (1900 - 2048) * -0.005 = 0.74 V,
				// logged as 74. Slider 0 gives a count of 1984 and 0.32 V (32), and slider 360
				// gives 1624 and 2.12 V (212).
				dVoltage = 2 * K / F * (nValue - ((F)/ 2.0));
				
				Status("LM34 voltage = " + df.format(dVoltage) + ", Temperature = " + df.format(dVoltage * 100));
			}
			else
			{
				// No other inputs implemented
				nValue = 0x800;
			}

			Status(nValue + " received from analog input " + nOutput + "\r\n");
			fo.write("\r\n" + nValue + " received from analog input " + nOutput);
			return true;
		}

		// Invalid command
		fo.write("\r\nInvalid command.");
		Status("Invalid command.\r\n");
		return true;
	}

	// Parses an integer, returning 0 for anything that isn't one
	public int atoi(String s)
	{
		try
		{
			// parseInt throws NumberFormatException on null and on text such as "5x", so both give
			// 0, and callers then use output or channel 0.
			return Integer.parseInt(s);
		}
		catch(NumberFormatException e)
		{
			return 0;
		}
	}

	public void OnCommandPrompt(OutputStreamWriter fo) throws IOException
	{
		fo.write("\r\nIO_CMD: ");
		// The flush pushes the prompt out at once so the caller sees it before typing.
		fo.flush();
	}

	public void OnPreAuthenticate(OutputStreamWriter fo) throws IOException
	{
		fo.write("\r\nIOSERVE <SIMULATOR> V1.00 (c) 2003 Alex Sample\r\n\r\n");
		fo.write("\r\nAuthenticate:");
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JLabel jLabel7;
	private JScrollPane jScrollPane1;
	private JButton m_ConMarker;
	private JButton m_InMarker;
	private JComboBox m_NameBox;
	private JButton m_OutMarker;
	private JButton m_PwrMarker;
	private JTextArea m_StatusBox;
	private JSlider m_TempSlider;
	// End of variables declaration//GEN-END:variables

}

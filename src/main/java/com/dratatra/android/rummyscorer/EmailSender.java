package com.dratatra.android.rummyscorer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Security;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends the scores by mail, either directly over SSL or through the system mail app.
 */

public class EmailSender extends Activity 
{
	private EditText mTo;
	private EditText mSubject;
	private EditText mBody;
	private Button mSend;
	
	private static final String ScoreInsetPoint = 
			"<<DETAILED SCORES GOES HERE DO NOT EDIT>>"; 
	
	static {
		Security.addProvider(new JSSEProvider());
	}
	  
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email);
		
		mTo = (EditText) findViewById(R.id.email_to_edit);
		mSubject = (EditText) findViewById(R.id.email_subject_edit);
		mBody = (EditText) findViewById(R.id.email_body_edit);
		mSend = (Button) findViewById(R.id.email_send_button);
		
		mSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	send();
            }
        });
		
		load();
	}
	
	private void load() {
		mBody.setText(ScoreInsetPoint);
	}
	
	// returns the color as a hex string without the alpha part
	private String getColorString(Integer resource) {
		Integer color = getResources().getColor(resource);
		String colorStr = Integer.toHexString(color);
		if (colorStr.length() > 6)
			colorStr = colorStr.substring(2);
		
		return colorStr;
	}
	
	private String getHTMLScores(Players players) {
		String htmlString = "<BR><CENTER><TABLE border=\"1\" width=\"50%\" ";
		htmlString += " style=\"background-color:#" + 
            getColorString(R.color.back_ground_color) + ";\" ";
		htmlString += ">";
		
		int scoreCount = 0;
		for (Player p : players) {
			if (p.scores().size() > scoreCount) scoreCount = p.scores().size();
		}
		
		htmlString += "<TR align=\"center\">";
		for (Player p : players) {
			String style = " style=\"background-color:#" + 
			getColorString(R.color.header_bkg_center) + ";\" ";
			htmlString += "<TH align=\"center\" " + style + ">";
			htmlString += p.name();
			htmlString += "</TH>";
		}
		htmlString += "</TR>";
		
		RS app = (RS) getApplication();
		int scootMaxScore = app.getMaxMatchScore() - app.getScootingScore();
		
		for (int i = 0; i < scoreCount; i++) {
			htmlString += "<TR align=\"center\">";
			for (Player p : players) {
				Scores s = p.scores();
				String score = "";
				String style = "";
				if (i < (scoreCount - s.size())) {
					score = "0";
					style = " style=\"background-color:#" + 
							getColorString(R.color.player_name_notjoined_center) + ";\" ";
				}
				else {
					Integer scoreSoFar = 0;
					for (int j = 0; 
							j <= (i - (scoreCount - s.size())) && j < s.size(); 
							j++) {
						scoreSoFar += s.get(j).score();
					}
					score = s.get(i - (scoreCount - s.size())).score().toString();

					style = " style=\"background-color:#";
					if (scoreSoFar >= app.getMaxMatchScore()) {
						style += getColorString(R.color.player_name_out_center);
						style += ";text-decoration:line-through";
					}
					else if (scoreSoFar >= scootMaxScore) {
						style += getColorString(R.color.player_name_noscoot_center);
					}
					else {
						style += getColorString(R.color.player_name_normal_center);
					}
					style += ";\" ";
				}
				htmlString += "<TD align=\"center\" " + style + ">";
				htmlString += score;
				htmlString += "</TD>";
			}
			htmlString += "</TR>";
		}

		htmlString += "<TR align=\"center\">";
		for (Player p : players) {
			String score = ((Integer) p.score()).toString();
			String style = " style=\"background-color:#";
			if (p.score() >= app.getMaxMatchScore()) {
				style += getColorString(R.color.player_name_out_center);
				style += ";text-decoration:line-through";
			}
			else if (p.score() >= scootMaxScore) {
				style += getColorString(R.color.player_name_noscoot_center);
			}
			else {
				style += getColorString(R.color.player_name_normal_center);
			}
			style += ";\" ";
			htmlString += "<TD align=\"center\" " + style + ">";
			htmlString += "<B>" + score + "</B>";
			htmlString += "</TD>";
		}
		htmlString += "</TR>";
		
		htmlString += "</TABLE></CENTER><BR>";

		return htmlString;
	}
	
	private void send() {
		// multiple recipients separated by ','
		// single recipient doesn't have ','
		String toStr = mTo.getText().toString();
		String to[];
		if (toStr.indexOf(',') > 0) {
			to = toStr.split(",");
		}
		else {
			to = new String[] {new String(mTo.getText().toString())};
		}
			
		RS app = (RS) getApplication();
		String mailhost = app.getMailHost();
		String user = app.getMailUser();

		String detailedScore = getHTMLScores(app.players());
		String currentMessageBody = mBody.getText().toString();
		String messageBody = currentMessageBody.replace(ScoreInsetPoint, detailedScore);
		
		if (mailhost.length() > 0 && user.length() > 0) {
			toStr = toStr.trim();
			
			if (toStr.length() <= 0) {
				Toast.makeText(getApplicationContext(), "Empty to address", Toast.LENGTH_LONG).show();
				return;
			}
			
			if (toStr.indexOf('@') < 0) {
				Toast.makeText(getApplicationContext(), "Enter a valid address", Toast.LENGTH_LONG).show();
				return;
			}
			
			try {
	            ProgressDialog pd = new ProgressDialog(this, ProgressDialog.STYLE_SPINNER);
	            pd.setCancelable(false);
	            pd.setMessage("sending...");
	            pd.show();
	            // each SendMailTask() instance instantiates a JavaMailSender() instance
	            SendMailTask sm = new SendMailTask(app, mSubject.getText().toString(), 
	                messageBody, "text/html", 
	                user, toStr, pd);
	  	        sm.execute((String) null);
	        } 
			catch (Exception e) {
				String msg = e.getMessage();
				if (msg == null || msg.length() <= 0)
					msg = "Failed";
				
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(getApplicationContext(), 
					"using mail app in the system, set preference to send mail directly", 
					Toast.LENGTH_LONG).show();
			send(to, null, null, mSubject.getText().toString(), messageBody);
		}
	}
		
	// Uses the installed email client to send the scores
	private void send(String[] to, String[] cc, String[] bcc, String subject, String body)
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");

		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
		if (cc != null && cc.length > 0) 
		    emailIntent.putExtra(android.content.Intent.EXTRA_CC, cc);
		if (bcc != null && bcc.length > 0) 
		    emailIntent.putExtra(Intent.EXTRA_BCC,bcc);

		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(body));
		emailIntent.putExtra(android.content.Intent.EXTRA_HTML_TEXT, Html.fromHtml(body));

		startActivity(Intent.createChooser(emailIntent, "Email to Friend"));
	}
	
	/**
	 * Java mail sender class
	 * 
	 *  Sends a multipart message: the body plus any added attachments
	 *  
	 */
	private class JavaMailSender extends Authenticator {
	  private String mMailHost = "smtp.gmail.com";
	  private String mUser;
	  private String mPassword;
	  private Session mSession;

	  private Multipart mMultipart;

	  public JavaMailSender(String mailhost, String port, String user, String password) { 
	    mUser = user;
	    mPassword = password;
	    mMailHost = mailhost;

	    Properties props = new Properties();
	    props.setProperty("mail.transport.protocol", "smtp");
	    props.setProperty("mail.host",mailhost);
	    props.put("mail.smtp.auth", "true");
	    props.put("mail.smtp.port", port);
	    props.put("mail.smtp.socketFactory.port", port);
	    props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
	    props.put("mail.smtp.socketFactory.fallback", "false");
	    props.setProperty("mail.smtp.quitwait", "false");

	    mMultipart = new MimeMultipart();
	    mSession = Session.getInstance(props, this);
	  }

	  @Override
	  protected PasswordAuthentication getPasswordAuthentication() {
	        return new PasswordAuthentication(mUser, mPassword);
	  }

	  public void addAttachment(String filename) throws Exception {
	    BodyPart messageBodyPart = new MimeBodyPart();
	    DataSource source = new FileDataSource(filename);
	    messageBodyPart.setDataHandler(new DataHandler(source));
	    messageBodyPart.setFileName(filename);

	    mMultipart.addBodyPart(messageBodyPart);
	  }

	  public void addAttachment(byte[] data, String filename, String type) throws Exception {
	    BodyPart messageBodyPart = new MimeBodyPart();
	    DataSource source = new ByteArrayDataSource(data,type);
	    messageBodyPart.setDataHandler(new DataHandler(source));
	    messageBodyPart.setFileName(filename);

	    mMultipart.addBodyPart(messageBodyPart);
	  }

	  public class ByteArrayDataSource implements DataSource {
	    private byte[] mData;
	    private String mType = "text/html; charset=ISO-8859-1";

	    public ByteArrayDataSource(byte[] data) {
	      mData = data;
	    }

	    public ByteArrayDataSource(byte[] data, String type) {
	      mData = data;
	      mType = type;
	    }

	    public void setType(String type) {
	      mType = type;
	    }

	    public String getContentType() {
	      return mType;
	    }

	    public InputStream getInputStream() throws IOException {
	      return new ByteArrayInputStream(mData);
	    }

	    public String getName() {
	      return "ByteArrayDataSource";
	    }

	    public OutputStream getOutputStream() throws IOException {
	      throw new IOException("Not Supported");
	    }
	  }

	  public synchronized void send(String subject, String body, String type, 
	      String sender, String recipients) throws Exception {
	        MimeMessage message = new MimeMessage(mSession);
	        message.setSubject(subject);
	    message.setSender(new InternetAddress(sender));
	    
	    DataHandler handler = new DataHandler(new ByteArrayDataSource(body.getBytes(), type));
	        BodyPart messageBodyPart = new MimeBodyPart();
	        messageBodyPart.setDataHandler(handler);
	        mMultipart.addBodyPart(messageBodyPart);

	    message.setContent(mMultipart);
	    if (recipients.indexOf(',') > 0)
	      message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
	    else
	      message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipients));
	    Transport.send(message);
	  }
	}
	
	/**
	 * Send Mail task.
	 * 
	 * Sends the mail in the background and shows the outcome when done.
	 *    
	 */
	private class SendMailTask extends AsyncTask<String, Void, String> {
		
	  private RS mApp;
	  private String mSubject;
	  private String mBody;
	  private String mType;
	  private String mSender;
	  private String mRecipients;
	  private ProgressDialog mPD;
	  
	  public SendMailTask(RS app, String subject, String body, String type, 
	      String sender, String recipients, ProgressDialog pd) {
		mApp = app;
		mSubject = subject;
	    mBody = body;
	    mType = type;
	    mSender = sender;
	    mRecipients = recipients;
	    mPD = pd;
	  }
    
	  @Override
	  protected String doInBackground(String... files) {
		String msg;
	    try {
	      String mailhost = mApp.getMailHost();
	      String user = mApp.getMailUser();
	      String pass = mApp.getMailPassword();
	      String portStr = mApp.getMailPort().toString();

	      JavaMailSender ms = new JavaMailSender(mailhost, portStr, user, pass);
	      ms.addAttachment(mApp.players().toXML().getBytes(), "scores.xml", "application/xml");	  
	        
	      ms.send(mSubject, mBody, mType, mSender, mRecipients);
	      msg = "Send";
	    } 
	    catch (SendFailedException ex) {
        	msg = ex.getMessage();
        	if (msg == null || msg.length() <= 0)
        		msg = "Failed";
        	
        	for (Address addr : ex.getInvalidAddresses()) {
        		msg += " '" + addr.toString() + "'"; 
        	}
	    }
	    catch (AuthenticationFailedException ex) {
        	msg = ex.getMessage();
        	if (msg == null || msg.length() <= 0)
        		msg = "Authentication Failed";
	    }
	    catch (Exception e) {
	      msg = e.getMessage();
	      if (msg == null || msg.length() <= 0)
	        msg = "Failed";
	    }

	    return msg;
	  }

	  @Override
	  protected void onPostExecute(String msg) {
        if (mPD != null)
        	mPD.dismiss();
        
	    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	  }
	}
}

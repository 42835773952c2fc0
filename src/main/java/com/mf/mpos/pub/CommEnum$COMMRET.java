package com.mf.mpos.pub;

import java.util.Locale;

public enum CommEnum$COMMRET
{
	//The command is executed successfully
	NOERROR,
	//The command is not supported
	CMDNOTSUPPORT,
	//Parameter error
	PARAMSERR,
	//Data length error
	DATALENERR,
	//Data parsing error
	PARSEDATAERR,
	//LRC error of data
	LRCDATAERR,
	//Other issues with the data
	OTHERERR,
	//Data timeout
	TIMEOUT,
	//Status of mPOS controller
	STATUS,
	//The device failed to create a new connection
	CONNFAIL,
	//The device is not connected
	CONNDISCONNECT,
	//The task is canceled
	CANCEL,
	
	;
	
	public String toDisplayName()
	{
		if (MposCommands.defaultLocale.equals(Locale.ENGLISH))
		{
			return name();
		}
		else
		{
			if (this == CANCEL)
			{
				return "Canceled";
			}
			else if (this == CMDNOTSUPPORT)
			{
				return "Command is not supported";
			}
			else if (this == CONNDISCONNECT)
			{
				return "Device is not connected";
			}
			else if (this == CONNFAIL)
			{
				return "Connection failed";
			}
			else if (this == TIMEOUT)
			{
				return "Receive timeout";
			}
			else
			{
				return name();
			}
		}
	}
}

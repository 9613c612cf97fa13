/*
 * Base for web service replies, carrying the service name, the session id the server actually used
 * and an optional Fault read from the JSON key "Fault". getException turns that fault into a
 * WebServiceException. It first chooses a constructor from the fault code and exception type, then
 * copies the fault's details and derives an error type. toString prints the service and session,
 * plus the fault only when one is present.
 */
package sdk.contentdirect.webservice.message;

import com.google.gson.annotations.SerializedName;

import sdk.contentdirect.common.message.ResponseBase;
import sdk.contentdirect.webservice.util.Fault;
import sdk.contentdirect.webservice.util.WebServiceException;

public class WebServicesResponseBase extends ResponseBase
{
	public String ActualSessionId;
	public String  ServiceName;
	@SerializedName("Fault")
	public Fault fault;
	
	/**
	 * Requires fault to be set, because it is dereferenced without a null check.
	 */
	@Override
	public WebServiceException getException()
	{
		WebServiceException exception;
		
		// The order matters: codes 22, 23 and 24 take their fixed exception types even when the
		// fault names its own ExceptionType; only other codes use that ExceptionType, and when it
		// is null the message-only constructor is used.
		if(this.fault.Code == 22)
		{
			exception = new WebServiceException(fault.Message, WebServiceException.CDWebServiceExceptionType.MaintenanceException); 
		}
		else if (this.fault.Code ==23 || this.fault.Code == 24) 
		{
			exception = new WebServiceException(fault.Message,
					WebServiceException.CDWebServiceExceptionType.TechnicalDifficultiesException); 
		}
		
		else if(this.fault.ExceptionType != null)
		{
			exception = new WebServiceException(fault.Message, this.fault.ExceptionType);
		}
		else
		{
			exception = new WebServiceException(fault.Message); 
		}
		
		// A null fault Type or ServiceName becomes an empty string on the exception, never null.
		exception.faultType = this.fault.Type != null ? this.fault.Type : "";
		exception.RequestKey = this.ServiceName != null ? this.ServiceName : "";
		exception.severityCode = this.fault.Severity;
		exception.faultCode = this.fault.Code;
		exception.subcodeType = this.fault.SubcodeType;
		// Code 117 is refined by subcode. For example, a 117 with AccessDeniedTokenInvalid gives
		// TokenInvalid, and any other non-null subcode gives AccessDenied. A 117 with a null
		// subcode falls to the general code lookup below.
		if(this.fault.Code == 117 && exception.subcodeType != null)
		{
			if(exception.subcodeType.equals(Fault.SubCodeTypeEnum.AccessDeniedLoginInvalid)||
					exception.subcodeType.equals(Fault.SubCodeTypeEnum.AccessDeniedInvalidPassword))
			{
				exception.errorType = Fault.ErrorTypeEnum.LoginNotValid;
			}
			else if(exception.subcodeType.equals(Fault.SubCodeTypeEnum.AccessDeniedTokenInvalid))
			{
				exception.errorType = Fault.ErrorTypeEnum.TokenInvalid;
			}
			else
			{
				exception.errorType = Fault.ErrorTypeEnum.AccessDenied;
			}
		}
		else
		{
			exception.errorType = Fault.ErrorTypeEnum.getErrorType(this.fault.Code);
		}
		return exception;
	}
	
	@Override
	public String toString() {
		StringBuilder  stringBuilder = new StringBuilder();
		stringBuilder.append("ServiceName: " + this.ServiceName + "\n");
		stringBuilder.append("ActualSessionId: " + this.ActualSessionId + "\n");
		// Fault details are appended only when a fault exists, so a successful reply prints just
		// the two header lines.
		if(this.fault != null)
		{
			stringBuilder.append(this.fault.toString());
		}
		return stringBuilder.toString();
	}
	
	
	
	
	
}

package sdk.contentdirect.common.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;

import sdk.contentdirect.common.utilities.ParcelableBase;

/**
 * Carries one download's state from the downloader to receivers as an Intent extra. writeToParcel
 * and the Parcel constructor only delegate to ParcelableBase, so this class adds nothing to the
 * parcel itself.
 */
public class DownloadStatusBroadcastMessage extends ParcelableBase implements Parcelable
{

	/** The product id. */
private Integer downloadedProductId;
private String productExternalId;
private Integer contentType;
private String additionalInfo;
private String groupId;

	/** The download status. */
	private int downloadstatus;

	/** The download substatus */
private String downloadSubStatus;

	/** The total bytes. */
	private long fileSizeTotalBytes;

	/** The downloaded bytes. */
	private long fileSizeDownloadedBytes;

	/** The local video file path. */
private String localVideoFilePath;

private String errorMessage;
/** The download info id. */
private int downloadedInfoId;

private int playbackDuration;

private int playbackSecondsAvailable;

private String entitlementId;

/** Exception Type for Download Page or Play Error **/
private int downloadExceptionType;

	/** The  local closed caption file path. */
	private String localCCFilePath;
	
	private boolean contentProtected;
	
	private String contentUrl;
	
	private Integer contentFormatType;
	
	/**
	 * Android looks up CREATOR when getParcelableExtra rebuilds the message on the receiving side.
	 */
	public static final Parcelable.Creator<DownloadStatusBroadcastMessage> CREATOR = new Parcelable.Creator<DownloadStatusBroadcastMessage>() {
		public DownloadStatusBroadcastMessage createFromParcel(Parcel in) {
			return new DownloadStatusBroadcastMessage(in);
		}

		public DownloadStatusBroadcastMessage[] newArray(int size) {
			return new DownloadStatusBroadcastMessage[size];
		}
	};

	protected DownloadStatusBroadcastMessage(Parcel in) {
		super(in);
	}

	/**
	 * Leaves every field at its default, so downloadstatus 0 maps to the first CDDLStatus
	 * constant.
	 */
	public DownloadStatusBroadcastMessage() {
	}

	/**
	 * Instantiates a new download status broadcast message.
	 *
	 * @param downloadedInfo the downloaded info
	 */
	public DownloadStatusBroadcastMessage(DownloadedInfo downloadedInfo) 
	{
		// With no dbId, downloadedInfoId stays 0, and a bound receiver may then adopt 0 as its
		// download id.
		if (downloadedInfo.dbId != null) {
		this.setDownloadedInfoId(downloadedInfo.dbId);
		}
        // The status is stored as an ordinal. getCDDLStatus maps it back by index, so both sides
        // must share the same CDDLStatus constant order.
        this.setDownloadstatus(downloadedInfo.DownloadStatus.ordinal());
        this.setFileSizeTotalBytes(downloadedInfo.FileSizeTotalBytes);
        this.setFileSizeDownloadedBytes(downloadedInfo.FileSizeDownloadedBytes);
        this.setLocalVideoFilePath(downloadedInfo.LocalVideoFilePath);
        this.setDownloadedProductId(downloadedInfo.ProductId);
        this.setPlaybackDuration(downloadedInfo.PlaybackDuration);
	 this.setPlaybackSecondsAvailable(downloadedInfo.PlaybackSecondsAvailable);
	 this.setLocalCCFilePath(downloadedInfo.ClosedCaptionFilePath);
        this.setProductExternalId(downloadedInfo.ProductExternalId);
        this.setContentType(downloadedInfo.ContentType);
        this.setAdditionalInfo(downloadedInfo.AdditionalInfo);
        this.setDownloadSubStatus(downloadedInfo.SubStatus);
        this.setGroupId(downloadedInfo.GroupId);
        // contentProtected and contentFormatType have no setters. They are filled from
        // downloadedInfo here.
        contentProtected = downloadedInfo.IsContentProtected;
        this.setContentUrl(downloadedInfo.ContentURL);
        contentFormatType = downloadedInfo.ContentFormatType;
	}
	
	/**
	 * Instantiates a new download status broadcast message.
	 *
	 * @param downloadedInfo the downloaded info
	 * @param downloadException the exception message
	 */
	public DownloadStatusBroadcastMessage(DownloadedInfo downloadedInfo, DRMDownloadException downloadException) 
	{
	   // Base state is copied first. A null exception leaves errorMessage null and the exception
	   // type at ordinal 0.
	   this(downloadedInfo);
	   
	   if(downloadException != null)
	   {
	       this.setErrorMessage(downloadException.message);
	       
	       // A null type is skipped because setDownloadExceptionType calls ordinal() on its
	       // argument. The field then stays 0, which reads back as the first
	       // CDDRMDownloadExceptionType constant.
	       if(downloadException.exceptionType != null)
	       {
	           this.setDownloadExceptionType(downloadException.exceptionType);
	       }
	   }
	}
	
	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);		
	}

    public int getPlaybackDuration()
    {
        return playbackDuration;
    }

    public void setPlaybackDuration(int playbackDuration)
    {
        this.playbackDuration = playbackDuration;
    }
    
    public int getPlaybackSecondsAvailable()
    {
        return playbackSecondsAvailable;
    }
    
    public void setPlaybackSecondsAvailable(int playbackSecondsAvailable)
    {
        this.playbackSecondsAvailable = playbackSecondsAvailable;
    }

	public String getEntitlementId()
	{
		return entitlementId;
	}
	public void setEntitlementId(String entitlementId)
	{
		this.entitlementId = entitlementId;
	}

	/**
	 * @param localCCFilePath the localCCFilePath to set
	 */
	public void setLocalCCFilePath(String localCCFilePath) {
		this.localCCFilePath = localCCFilePath;
	}
	/**
	 * @return the localCCFilePath
	 */
	public String getLocalCCFilePath() {
		return localCCFilePath;
	}
	
	/**
	 * @return the downloadedProductId
	 */
	public Integer getDownloadedProductId() {
		return downloadedProductId;
	}

	/**
	 * @param downloadedProductId the downloadedProductId to set
	 */
	public void setDownloadedProductId(Integer downloadedProductId) {
		this.downloadedProductId = downloadedProductId;
	}

	/**
	 * @param productExternalId the productExternalId to set
	 */
	public void setProductExternalId(String productExternalId) {
		this.productExternalId = productExternalId;
	}

	/**
	 * @return the productExternalId
	 */
	public String getProductExternalId() {
		return productExternalId;
	}

	/**
	 * @return the downloadstatus
	 */
	public int getDownloadstatus() {
		return downloadstatus;
	}

	/**
	 * @param downloadstatus the downloadstatus to set
	 */
	public void setDownloadstatus(int downloadstatus) {
		this.downloadstatus = downloadstatus;
	}

	/**
	 * @param downloadSubStatus the downloadSubStatus to set
	 */
	public void setDownloadSubStatus(String downloadSubStatus) {
		this.downloadSubStatus = downloadSubStatus;
	}

	/**
	 * @return the groupId
	 */
	public String getGroupId() {
		return groupId;
	}

	/**
	 * @param groupId the groupId to set
	 */
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
	/**
	 * @return the download substatus
	 */
	public String getDownloadSubStatus() {
		return downloadSubStatus;
	}

	/**
	 * @return the fileSizeTotalBytes
	 */
	public long getFileSizeTotalBytes() {
		return fileSizeTotalBytes;
	}

	/**
	 * @param fileSizeTotalBytes the fileSizeTotalBytes to set
	 */
	public void setFileSizeTotalBytes(long fileSizeTotalBytes) {
		this.fileSizeTotalBytes = fileSizeTotalBytes;
	}

	/**
	 * @return the downloadedBytes
	 */
	public long getFileSizeDownloadedBytes() {
		return fileSizeDownloadedBytes;
	}

	/**
	 * @param fileSizeDownloadedBytes the downloadedBytes to set
	 */
	public void setFileSizeDownloadedBytes(long fileSizeDownloadedBytes) {
		this.fileSizeDownloadedBytes = fileSizeDownloadedBytes;
	}

	/**
	 * @return the localVideoFilePath
	 */
	public String getLocalVideoFilePath() {
		return localVideoFilePath;
	}

	/**
	 * @param localVideoFilePath the localVideoFilePath to set
	 */
	public void setLocalVideoFilePath(String localVideoFilePath) {
		this.localVideoFilePath = localVideoFilePath;
	}
	
	/**
	 * @return the error message
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @param errorMessage the error message
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() 
	{	
		 // Only these five fields are printed, and receiver logs show this text. Neither
		 // constructor sets entitlementId, so it prints as null unless set later.
		 StringBuilder stingBuilder = new StringBuilder();
	        stingBuilder.append("EntitlementId = ").append(this.getEntitlementId()).append("\n");
	        stingBuilder.append("DownloadInfoId = ").append(this.getDownloadedInfoId()).append("\n");
	        stingBuilder.append("DownloadStatus = ").append(this.getDownloadstatus()).append("\n");
	        stingBuilder.append("FileSizeTotalBytes = ").append(this.getFileSizeTotalBytes()).append("\n");
	        stingBuilder.append("FileSizeDownloadedBytes = ").append(this.getFileSizeDownloadedBytes()).append("\n");
	      return stingBuilder.toString();
	}

    /**
     * The stored int is used as an index into values(). A value outside 0 to values().length - 1
     * throws ArrayIndexOutOfBoundsException.
     */
    public Enums.CDDLStatus getCDDLStatus()
    {
        return Enums.CDDLStatus.values()[downloadstatus];

    }
    
    public int getDownloadedInfoId()
    {
        return downloadedInfoId;
    }

    public void setDownloadedInfoId(int downloadedInfoId)
    {
        this.downloadedInfoId = downloadedInfoId;
    }

    /**
     * Same index lookup as getCDDLStatus. An unset type gives the constant at index 0.
     */
    public Enums.CDDRMDownloadExceptionType getDownloadExceptionType()
    {        
        return Enums.CDDRMDownloadExceptionType.values()[downloadExceptionType];
    }

    /**
     * Stored as an ordinal for the same reason as the status. A null argument throws
     * NullPointerException.
     */
    public void setDownloadExceptionType(Enums.CDDRMDownloadExceptionType exceptionType)
    {
        this.downloadExceptionType = exceptionType.ordinal();
    }

	/**
	 * @param contentType the contentType to set
	 */
	public void setContentType(Integer contentType) {
		this.contentType = contentType;
	}

	/**
	 * @return the contentType
	 */
	public Integer getContentType() {
		return contentType;
	}
	
    /**
     * @param additionalInfo - The string AdditionalInfo
     */
    public void setAdditionalInfo(String additionalInfo) {
    	this.additionalInfo = additionalInfo;
    }
        
    /**
     * @return the additionalInfo
     */
    public String getAdditionalInfo() {
    	return additionalInfo;
    }

	/**
	 * @return the contentProtected
	 */
	public boolean getContentProtected() {
		return contentProtected;
	}
	
	/**
	 * @param contentUrl - The string ContentUrl
	 */
	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
	
	/**
	 * @return the contentUrl
	 */
	public String getContentUrl() {
		return contentUrl;
	}
	
	public Integer getContentFormatType() {
		return contentFormatType;
	}
}

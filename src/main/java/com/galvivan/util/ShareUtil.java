/*
 * Builds and opens a one-key share sheet for an album, a voice recording, an activity (Square), a
 * voice entered in an activity, or a device code. Each overload creates a fresh OnekeyShare, hides
 * the WechatFavorite and TencentWeibo platforms, composes text as a description cut to 60
 * characters, a label, " >> " and a web link built from the item's id, and then picks a remote
 * image URL or a local fallback file under external storage. It attaches an
 * OwrShareContentCustomize callback built from the same item and shows the sheet on the
 * application context. The voice overload also reports the share over the socket first and adds
 * friend and group entries that require login.
 */
package com.galvivan.util;

import Jjd.messagePush.vo.reporting.req.ShareThirdPartyReq;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.melrorio.galvivan.R;
import com.galvivan.activities.AudioShareToGroupActivity;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.my.FriendListActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Album;
import com.galvivan.bean.Audio;
import com.galvivan.bean.Square;
import com.galvivan.bean.Users;
import com.galvivan.protocol.SocketManager;
import com.galvivan.share.customize.OwrShareContentCustomize;

import java.io.File;

public class ShareUtil {

	/**
	 *  第三方分享
	 * @param album
	 */
	public static void showShare(Album album){
	
		 // Only used to build the fallback logo path when the album has no cover URL.
		 File sdcardDir =Environment.getExternalStorageDirectory();
		 
		OnekeyShare oks = new OnekeyShare();
		
		//隐藏微信收藏
		oks.addHiddenPlatform("WechatFavorite");
		//隐藏腾讯微博
		oks.addHiddenPlatform("TencentWeibo"); 
		
		StringBuffer str=new StringBuffer();
        // Text longer than 60 characters is cut. A 75-character description becomes its first 60
        // characters plus "...", while one of exactly 60 is kept whole.
        if(album.getAlbum_desc()!=null && album.getAlbum_desc().length()>60){
        	str.append(album.getAlbum_desc().substring(0, 60));
        	str.append("...");
	     }else{
	    	 // StringBuffer appends a null description as the literal text "null".
	    	 str.append(album.getAlbum_desc()); 
	     }
    	str.append("专辑名"+album.getAlbum_name());
		str.append("  >>  ");
		str.append("http://www.share-site.example/album/album_share/"+album.getAlbumId());
	     
   	    oks.setText(str.toString());
		 
		// An empty cover string counts as missing, so the local logo file is used instead of a
		// blank URL.
		if(album.getAlbum_cover()!=null && album.getAlbum_cover().length()>0){
			oks.setImageUrl(album.getAlbum_cover());
		}else{
		    oks.setImagePath(sdcardDir.getPath()+"/com.clickku/"+"logo.png");
		}
		
		// The callback gets the album itself, so each platform can rework the content from it.
		oks.setShareContentCustomizeCallback(new OwrShareContentCustomize(album));
		//ShareSDK要显示的界面
		oks.show(AppApplication.context);
	}
	
	public static void showShare(final Audio audio,String platformName,Resources res,final Context context){
		// Builds a report carrying the voice id and share type 1. It is sent before any UI is
		// built, so it goes out even if the user then cancels the sheet.
		ShareThirdPartyReq message = new ShareThirdPartyReq.Builder()
				.shareId(audio.getVoiceId())
				.shareType((long)1).build();
			
		// 上报分享语音
		SocketManager.getInstance(context).sendRequest(-267194365, message.toByteArray(), null);
		 
		    File sdcardDir =Environment.getExternalStorageDirectory();
		 
	        OnekeyShare oks = new OnekeyShare();
	        Bitmap logo = BitmapFactory.decodeResource( res, R.drawable.logo_friend);

		      oks.setCustomerLogo(logo, logo, "一说好友",
		    			  new View.OnClickListener() {
		    		 			public void onClick(View v) {
		    		 				// A user counts as logged out when the config flag is false or
		    		 				// the consumer id is 0. Such a user is sent to the login
		    		 				// screen with into_type 1 instead of the friend list.
		    		 				if( !AppConfig.isLogin || 0L == AppApplication.consumer.getUserId()){
										 	Intent intent = new Intent();
										 	intent.putExtra("into_type", 1);
										 	intent.setClass(context, LoginActivity.class);
										 	context.startActivity(intent);
									}else{
						 				Intent intent = new Intent();
						 				// The Users object carries only the current user's id,
						 				// which is all the friend list receives besides the audio.
						 				Users user = new Users();
						 				user.setUserId(AppApplication.consumer.getUserId());
						 				intent.putExtra("audio", audio);
						 				intent.putExtra("user", user);
										intent.setClass(context, FriendListActivity.class);
										context.startActivity(intent);
									}
					    		}
		    		 		});
		      
		        Bitmap logo2 = BitmapFactory.decodeResource( res, R.drawable.logo_grop);
		        oks.setCustomerLogo(logo2, logo2, "群组",
			    			  new View.OnClickListener() {
			    		 			public void onClick(View v) {
			    		 					
			    		 			 // This uses the same login check as the friend entry. When
			    		 			 // logged in, only the audio is passed to the group-sharing
			    		 			 // screen.
			    		 			 if( !AppConfig.isLogin || 0L == AppApplication.consumer.getUserId()){
										 	Intent intent = new Intent();
										 	intent.putExtra("into_type", 1);
										 	intent.setClass(context, LoginActivity.class);
										 	context.startActivity(intent);
										}else{
												Intent intent = new Intent();
												intent.putExtra("audio", audio);
												intent.setClass(context, AudioShareToGroupActivity.class);
												context.startActivity(intent);
										}
				    		  }
			    		 		});
			     
		        oks.addHiddenPlatform("WechatFavorite");
		        oks.addHiddenPlatform("TencentWeibo"); 
		        
		        StringBuffer str=new StringBuffer();
		         if(audio.getVoiceName()!=null && audio.getVoiceName().length()>60){
		        	str.append(audio.getVoiceName().substring(0, 60));
		        	str.append("...");
			     }else{
			    	 str.append(audio.getVoiceName()); 
			     }
		        str.append("\"");
		 		str.append("  >>  ");
		 		str.append("http://www.share-site.example/voice/voice_share/"+audio.getVoiceId());
			     
		    	 oks.setText(str.toString());
		    	  String picUrl=null;
					// The first small picture is used only if the list is non-empty and its first
					// element is non-null. picUrl records the same choice so the callback sees the
					// image that was actually set.
					if(audio.getSmallPic() !=null && audio.getSmallPic().size()>0 && audio.getSmallPic().get(0)!=null){
				    	 oks.setImageUrl(audio.getSmallPic().get(0));
				    	 picUrl= audio.getSmallPic().get(0);
				     }else{
				    	  oks.setImagePath(sdcardDir.getPath()+"/com.clickku/logo.png");
				    	  picUrl=sdcardDir.getPath()+"/com.clickku/logo.png";
				      }
				
				// A non-null platform name skips the picker and targets that platform directly.
				// With null, the full sheet is shown.
				if(platformName != null){
					oks.setPlatform(platformName);
				}
			 oks.setShareContentCustomizeCallback(new OwrShareContentCustomize(audio,null,picUrl,false));
			 //ShareSDK要显示的界面
			 oks.show(AppApplication.context);

	}

	public static void showShare(Square square){
		
		
		File sdcardDir =Environment.getExternalStorageDirectory();

		OnekeyShare oks = new OnekeyShare();
		//隐藏微信收藏
		oks.addHiddenPlatform("WechatFavorite");
		//隐藏腾讯微博
		oks.addHiddenPlatform("TencentWeibo"); 
		
		StringBuffer str=new StringBuffer();
        // This follows the same 60-character truncation rule as the album description.
        if(square.getActivityBrief() !=null && square.getActivityBrief().length()>60){
        	str.append(square.getActivityBrief().substring(0, 60));
        	str.append("...");
	     }else{
	    	 str.append(square.getActivityBrief()); 
	     }

            str.append("活动名"+square.getActivityName());
    		str.append("  >>  ");
    		str.append("http://www.share-site.example/assets/activity/activityIndex.html?activityId="+square.getActivityId());
     		

    	 oks.setText(str.toString());
    	 
		if(square.getVoicePic() != null && square.getVoicePic().length()>0){
			oks.setImageUrl(square.getVoicePic());
		}else{
		    oks.setImagePath(sdcardDir.getPath()+"/com.clickku/"+"logo.png");
		}
		// No audio or picture URL is passed here, only the square, with the ongoing flag false.
		oks.setShareContentCustomizeCallback(new OwrShareContentCustomize(null,square,null,false));
		//ShareSDK要显示的界面
		oks.show(AppApplication.context);
	}
	
	public static void showShare(Square square,Audio audio,boolean isOngoing){
		
		
		File sdcardDir =Environment.getExternalStorageDirectory();

		OnekeyShare oks = new OnekeyShare();
		//隐藏微信收藏
		oks.addHiddenPlatform("WechatFavorite");
		//隐藏腾讯微博
		oks.addHiddenPlatform("TencentWeibo"); 
		
		StringBuffer str=new StringBuffer();
        // When isOngoing is true, the fixed voting sentence replaces the voice name whatever its
        // length. Otherwise the name is truncated at 60 characters as elsewhere.
        if(audio.getVoiceName() !=null && audio.getVoiceName().length()>60){
        	if(isOngoing){
           	     str.append("赞！快来帮我投上你宝贵的一票吧~");
           }else{
           	  str.append(audio.getVoiceName().substring(0, 60));
           	  str.append("...");
           }
	     }else{
	    	if(isOngoing){
	       	     str.append("赞！快来帮我投上你宝贵的一票吧~");
	       }else{
	    	 str.append(audio.getVoiceName()); 
	       }
	     }

            
            str.append("\"");
    		str.append("  >>  ");
    		// The link carries both the activity id and the voice id, so the page can locate the
    		// voice within that activity.
    		str.append("http://www.share-site.example/assets/activity/voiceShare.html?activityId="+square.getActivityId()+"&voiceId="+audio.getVoiceId());
     		

    	 oks.setText(str.toString());
    	 
    	 String picUrl=null;
			// The audio image decides the picture. The fallback path is also stored in picUrl for
			// the callback.
			if(audio.getAudioImage() != null && audio.getAudioImage().length()>0){
		    	 oks.setImageUrl(audio.getAudioImage());
		    	 picUrl= audio.getAudioImage();
		     }else{
		    	  oks.setImagePath(sdcardDir.getPath()+"/com.clickku/logo.png");
		    	  picUrl=sdcardDir.getPath()+"/com.clickku/logo.png";
		      }
		
		
		oks.setShareContentCustomizeCallback(new OwrShareContentCustomize(audio,square,picUrl,isOngoing));
		//ShareSDK要显示的界面
		oks.show(AppApplication.context);
	}
	
	/**
	 * The device code is shared verbatim, with no truncation or link, and always uses the local
	 * device.png image.
	 */
	public static void showShare(String deviceCode){
		File sdcardDir =Environment.getExternalStorageDirectory();

		OnekeyShare oks = new OnekeyShare();
		//隐藏微信收藏
		oks.addHiddenPlatform("WechatFavorite");
		//隐藏腾讯微博
		oks.addHiddenPlatform("TencentWeibo"); 
		
		StringBuffer str=new StringBuffer();
        str.append(deviceCode);
        oks.setText(str.toString());
		oks.setImagePath(sdcardDir.getPath()+"/com.clickku/"+"device.png");
		
		String picUrl=sdcardDir.getPath()+"/com.clickku/device.png";
		
		oks.setShareContentCustomizeCallback(new OwrShareContentCustomize(deviceCode,picUrl));
		//ShareSDK要显示的界面
		oks.show(AppApplication.context);
	}
	
}

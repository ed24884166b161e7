/*
 * Backs a chat list in which each row is one ChatMessageBean, taken by position from the
 * FeedChatParser singleton's list. The bean's integer type, 0 to 18, picks both the layout to
 * inflate and the routine that binds it. getView inflates only when it gets no recycled view,
 * caches every child it looks up in a ViewHolder, and calls populate on every pass. The holder
 * attaches its listeners once and has them read the row's current message. Likes, friend checks,
 * call-request replies and speech all run through static adapter state set by the constructor, so
 * the newest adapter's activity, input box and loaders serve every row.
 */
package com.lanvenix.droidslator.dictbundle.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.droidslator.dictbundle.CMBaseListActivity;
import com.lanvenix.droidslator.dictbundle.ChatActivity;
import com.lanvenix.droidslator.dictbundle.ChatLikerActivity;
import com.lanvenix.droidslator.dictbundle.ChatRoomActivity;
import com.lanvenix.droidslator.dictbundle.ChatViewImageActivity;
import com.lanvenix.droidslator.dictbundle.CustomToast;
import com.lanvenix.droidslator.dictbundle.OnCallRequestServiceListener;
import com.lanvenix.droidslator.dictbundle.OnTTSOnline;
import com.lanvenix.droidslator.dictbundle.R;
import com.lanvenix.droidslator.dictbundle.beans.ChatMessageBean;
import com.lanvenix.droidslator.dictbundle.util.CMCommonUtil;
import com.lanvenix.droidslator.dictbundle.util.CMFileCache;
import com.lanvenix.droidslator.dictbundle.util.CMFileCacheListener;
import com.lanvenix.droidslator.dictbundle.util.ChatImageDownloader;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dictbundle.util.OnUseTTSOffline;
import com.lanvenix.droidslator.dictbundle.util.ServerHandler;
import com.lanvenix.droidslator.dictbundle.util.Utils;
import com.lanvenix.droidslator.dictbundle.util.VoiceTranslator;
import com.lanvenix.droidslator.ductbundle.feeds.FeedChatParser;
import com.lanvenix.util.CMCallRequestUtil;
import com.lanvenix.util.JsonUtil;
import com.lanvenix.util.StringUtil;
import com.google.android.youtube.player.YouTubeIntents;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own TextToSpeech init, offline-speech and online-speech callback, so callTTS can
 * pass the adapter itself to VoiceTranslator. The four callback and click methods it implements
 * all have empty bodies, so results coming back through them change nothing in the list.
 */
public class ChatAdapter extends BaseAdapter implements TextToSpeech.OnInitListener, OnUseTTSOffline, OnTTSOnline, View.OnClickListener {

    protected static final String tag = "ChatAdapter";
    public static final int TEXT_TO_SPEECH_REQUEST_CODE = 1;
    /**
     * Static, so building a second adapter replaces the activity used by every holder's dial
     * intent and toasts and by the stamp dialog, including holders created by earlier adapters.
     */
    private static Activity mContext;
    /**
     * The ID passed in as the destination person. MINE_MESSAGE rows build the preference key
     * readit_by_ plus this ID from it to find the stored last-read time they compare against.
     */
    private static String mFBUserID;

    /**
     * Every like-label listener posts through ServerHandler.loadLike to this endpoint. A reply
     * equal to LIKE_UPDATE_OK followed by a newline, compared without regard to case, is the only
     * reply that bumps the local count.
     */
    static final String likeURL = "https://chat.example/messaging/setRoomMsgLike.php";

    /**
     * Universal Image Loader's process-wide instance. Only checkFriend uses it, for the profile
     * picture; rows use imageNormalLoader from the application object instead.
     */
    protected ImageLoader old_imageLoader = ImageLoader.getInstance();

    /**
     * Set when the activity is a room and nulled otherwise. A null value hides every like label
     * and like button, turns sticker taps into no-ops, and makes checkFriend return at once.
     */
    private static ChatRoomActivity chatRoomActivity;
    /**
     * Target of sumitMessage and updateMessagePress for call-request answers and credit
     * submissions. Only the non-room branch of the constructor assigns it; the room branch leaves
     * whatever an earlier adapter stored.
     */
    private static ChatActivity chatActivity;

    /**
     * A separate downloader used only for sticker rows, which it calls with the sticker ID, a
     * fallback image and the sticker path type.
     */
    private static ChatImageDownloader imageLoader;
    /**
     * The compose box. The copy-writer-name button in the other-party message dialog appends to
     * its current text.
     */
    public static EditText editText;
    /**
     * Static text of a message. A plain other-party bind stores its text here, and the tap
     * listener overwrites it with the tapped view's text before the dialog's copy and speak
     * buttons read it, because binding any other row in between would have replaced it.
     */
    public static String oMessage;
    /**
     * Takes the tapped message text as shown, then the copy-name button cuts it at the first colon
     * to leave the alias prefix written by populate.
     */
    private static String writerName = "";

    /**
     * Loader from the application object, used for avatars, photos and YouTube thumbnails in the
     * rows.
     */
    protected static ImageLoader imageNormalLoader;

    /**
     * Display options with the chat_photo_loading drawable as placeholder. Photos, thumbnails, the
     * checkFriend picture and the avatars of image, audio, YouTube and sticker rows use these.
     */
    private static DisplayImageOptions options;
    /**
     * Rounded variant with the same placeholder. Avatars on other-party text, call request,
     * accept, deny and charger rows use it.
     */
    private static DisplayImageOptions optionsRounded;

    /**
     * Values stored in ChatMessageBean.getType(). They also serve directly as ListView view types,
     * so they must stay dense from 0 and stay below getViewTypeCount, which returns 19 for these
     * 19 values.
     */
    private static final int ITEM_CHAT_SMS_DATE_HEADER = 0;
    private static final int ITEM_CHAT_SMS_MINE_AUDIO = 1;
    private static final int ITEM_CHAT_SMS_MINE_CALL_REQUEST = 2;
    private static final int ITEM_CHAT_SMS_MINE_IMAGE = 3;
    private static final int ITEM_CHAT_SMS_MINE_MESSAGE = 4;
    private static final int ITEM_CHAT_SMS_MINE_STICKER = 5;
    private static final int ITEM_CHAT_SMS_MINE_YOUTUBE = 6;
    private static final int ITEM_CHAT_SMS_OTHER_AUDIO = 7;
    private static final int ITEM_CHAT_SMS_OTHER_CALL_REQUEST = 8;
    private static final int ITEM_CHAT_SMS_OTHER_IMAGE = 9;
    private static final int ITEM_CHAT_SMS_OTHER_MESSAGE = 10;
    private static final int ITEM_CHAT_SMS_OTHER_STICKER = 11;
    private static final int ITEM_CHAT_SMS_OTHER_YOUTUBE = 12;
    private static final int ITEM_CHAT_SMS_MINE_ACCEPT = 13;
    private static final int ITEM_CHAT_SMS_OTHER_ACCEPT = 14;
    private static final int ITEM_CHAT_SMS_MINE_DENY = 15;
    private static final int ITEM_CHAT_SMS_OTHER_DENY = 16;
    private static final int ITEM_CHAT_SMS_MINE_CHARGER = 17;
    private static final int ITEM_CHAT_SMS_OTHER_CHARGER = 18;

    /**
     * Requires an activity that is a CMBaseListActivity and is either a ChatRoomActivity or a
     * ChatActivity; any other activity fails one of the casts with ClassCastException. Everything
     * it assigns except context is static, so it also rewires holders made by earlier adapters.
     * The image loader and both option sets come from the activity's application object.
     */
    public ChatAdapter(Activity c, String fbID_personDest, EditText editText) {
        mContext = c;
        context = c;

        mFBUserID = fbID_personDest;
        ChatAdapter.editText = editText;

        imageLoader = new ChatImageDownloader(c);

        // Chooses room mode from the activity's class. The two branches set different statics, so
        // chatRoomActivity decides all room-only behaviour below.
        if (c instanceof ChatRoomActivity) {
            chatRoomActivity = (ChatRoomActivity) c;

        } else {
            chatRoomActivity = null;
            chatActivity= (ChatActivity) c;
        }

        // context is already set at this point. The casts only succeed because the activity must
        // also extend CMBaseListActivity.
        imageNormalLoader = ((CMBaseListActivity) context).getCMApplication().getImageLoader();
        options = ((CMBaseListActivity) context).getCMApplication().getImageDefaultOption(R.drawable.chat_photo_loading);
        optionsRounded = ((CMBaseListActivity) context).getCMApplication().getImageRoundedOption(R.drawable.chat_photo_loading, 50);
    }

    /**
     * Fetched again from context each time a layout is inflated; it is only kept in a field.
     */
    private LayoutInflater mInflater;
    private Context context;

    /**
     * Size of the shared FeedChatParser list at the moment of the call. Code that changes that
     * list has to call notifyDataSetChanged, as the like handlers do, or the ListView works from a
     * stale count.
     */
    public int getCount() {
        return FeedChatParser.getInstance().getChatMessageBeanList().size();
    }

    /**
     * Returns null for every position. Code that needs a row's message reads FeedChatParser's list
     * by index instead, as populate and the call handlers do.
     */
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every row reports ID 0, so the list gets no stable IDs from this adapter.
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Must be larger than every type getItemViewType can return. The constants run from 0 to 18,
     * hence 19. Adding a type means raising this number.
     */
    public int getViewTypeCount() {
        return 19;
    }

    /**
     * The stored type is passed through unchanged. ListView hands getView only recycled views that
     * were inflated for the same type, and populate relies on that when it uses the holder's
     * fields for the row's layout.
     */
    @Override
    public int getItemViewType(int position) {
        return FeedChatParser.getInstance().getChatMessageBeanList().get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated and its children looked up only once per layout instance. Later
        // passes reuse both through the tag.
        if (convertView == null) {
            mInflater = LayoutInflater.from(context);

            // Each type has its own layout and there is no default case. A type outside 0 to 18
            // leaves convertView null, and the holder setup that follows fails with
            // NullPointerException.
            switch (getItemViewType(position)) {
                case ITEM_CHAT_SMS_DATE_HEADER:
                    // Inflated without a parent, so layout parameters declared on the layout's
                    // root element are not applied when the view is created.
                    convertView = mInflater.inflate(R.layout.item_chat_sms_date_header, null);
                    break;
                case ITEM_CHAT_SMS_MINE_AUDIO:
                    convertView = mInflater.inflate(R.layout.item_chat_sms_mine_audio, null);
                    break;
                case ITEM_CHAT_SMS_MINE_CALL_REQUEST:
                    convertView = mInflater.inflate(R.layout.item_chat_sms_mine_call_request, null);
                    break;
                case ITEM_CHAT_SMS_MINE_IMAGE:
                    convertView = mInflater.inflate(R.layout.item_chat_sms_mine_image, null);
                    break;
                case ITEM_CHAT_SMS_MINE_MESSAGE:
                    convertView = mInflater.inflate(R.layout.item_chat_sms_mine_message, null);
                    break;
                case ITEM_CHAT_SMS_MINE_STICKER:
                    convertView = mInflater.inflate(R.layout.item_chat_sms_mine_sticker, null);
                    break;
                case ITEM_CHAT_SMS_MINE_YOUTUBE:
                    convertView = mInflater.inflate(R.layout.item_chat_sms_mine_youtube, null);
                    break;
                case ITEM_CHAT_SMS_OTHER_AUDIO:
                    convertView = mInflater.inflate(R.layout.item_chat_sms_other_audio, null);
                    break;
                case ITEM_CHAT_SMS_OTHER_CALL_REQUEST:
                    convertView = mInflater.inflate(R.layout.item_chat_sms_other_call_request_receive, null);
                    break;
                case ITEM_CHAT_SMS_OTHER_IMAGE:
                    convertView = mInflater.inflate(R.layout.item_chat_sms_other_image, null);
                    break;
                case ITEM_CHAT_SMS_OTHER_MESSAGE:
                    convertView = mInflater.inflate(R.layout.item_chat_sms_other_message, null);
                    break;
                case ITEM_CHAT_SMS_OTHER_STICKER:
                    convertView = mInflater.inflate(R.layout.item_chat_sms_other_sticker, null);
                    break;
                case ITEM_CHAT_SMS_OTHER_YOUTUBE:
                    convertView = mInflater.inflate(R.layout.item_chat_sms_other_youtube, null);
                    break;
                case ITEM_CHAT_SMS_MINE_ACCEPT:
                    convertView = mInflater.inflate(R.layout.item_chat_sms_mine_call_request_accept, null);
                    break;
                case ITEM_CHAT_SMS_OTHER_ACCEPT:
                    convertView = mInflater.inflate(R.layout.item_chat_sms_other_call_request_accept, null);
                    break;
                case ITEM_CHAT_SMS_MINE_DENY:
                    convertView = mInflater.inflate(R.layout.item_chat_sms_mine_call_request_deny, null);
                    break;
                case ITEM_CHAT_SMS_OTHER_DENY:
                    convertView = mInflater.inflate(R.layout.item_chat_sms_other_call_request_deny, null);
                    break;
                case ITEM_CHAT_SMS_MINE_CHARGER:
                    convertView = mInflater.inflate(R.layout.item_chat_sms_mine_call_charger, null);
                    break;
                case ITEM_CHAT_SMS_OTHER_CHARGER:
                    convertView = mInflater.inflate(R.layout.item_chat_sms_other_call_request_charger, null);
                    break;
            }

            // The holder keeps the row view and the adapter so its listeners can reach
            // checkFriend, openAdminDialog, callTTS and notifyDataSetChanged.
            holder = new ViewHolder(convertView, context, this);

            // Every ID is looked up whatever layout was inflated. findViewById returns null for
            // IDs a layout lacks, so most fields stay null, and each bind routine touches only the
            // fields that belong to its own type.
            holder.otherMessageLayout = (LinearLayout) convertView.findViewById(R.id.otherMessageLayout);
            holder.dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
            holder.otherStickerLayout = (LinearLayout) convertView.findViewById(R.id.otherStickerLayout);
            holder.otherImageLayout = (LinearLayout) convertView.findViewById(R.id.otherImageLayout);
            holder.otherAudioLayout = (LinearLayout) convertView.findViewById(R.id.otherAudioLayout);
            holder.otherYoutubeLayout = (LinearLayout) convertView.findViewById(R.id.otherYoutubeLayout);
            holder.mineStickerLayout = (RelativeLayout) convertView.findViewById(R.id.mineStickerLayout);
            holder.mineImageLayout = (RelativeLayout) convertView.findViewById(R.id.mineImageLayout);
            holder.mineYoutubeLayout = (RelativeLayout) convertView.findViewById(R.id.mineYoutubeLayout);
            holder.mineMessageLayout = (RelativeLayout) convertView.findViewById(R.id.mineMessageLayout);
            holder.mineAudioLayout = (RelativeLayout) convertView.findViewById(R.id.mineAudioLayout);
            holder.mineRequestLayout = (RelativeLayout) convertView.findViewById(R.id.mineRequestLayout);

            holder.timeOtherStickerTextView = (TextView) convertView.findViewById(R.id.timeOtherStickerTextView);
            holder.personOtherStickerImageView = (ImageView) convertView.findViewById(R.id.personOtherStickerImageView);
            holder.otherStickerImageView = (ImageView) convertView.findViewById(R.id.otherStickerImageView);
            holder.likeOtherStickerTextView = (TextView) convertView.findViewById(R.id.likeOtherStickerTextView);

            holder.timeOtherImageTextView = (TextView) convertView.findViewById(R.id.timeOtherImageTextView);
            holder.personOtherImageImageView = (ImageView) convertView.findViewById(R.id.personOtherImageImageView);
            holder.otherImageImageView = (ImageView) convertView.findViewById(R.id.otherImageImageView);
            holder.likeOtherImageTextView = (TextView) convertView.findViewById(R.id.likeOtherImageTextView);

            holder.timeOtherYoutubeTextView = (TextView) convertView.findViewById(R.id.timeOtherYoutubeTextView);
            holder.personOtherYoutubeImageView = (ImageView) convertView.findViewById(R.id.personOtherYoutubeImageView);
            holder.otherYoutubeImageView = (ImageView) convertView.findViewById(R.id.otherYoutubeImageView);
            holder.likeOtherYoutubeTextView = (TextView) convertView.findViewById(R.id.likeOtherYoutubeTextView);

            holder.timeOtherAudioTextView = (TextView) convertView.findViewById(R.id.timeOtherAudioTextView);
            holder.personOtherAudioImageView = (ImageView) convertView.findViewById(R.id.personOtherAudioImageView);
            holder.otherAudioImageView = (ImageView) convertView.findViewById(R.id.otherAudioImageView);
            holder.likeOtherAudioTextView = (TextView) convertView.findViewById(R.id.likeOtherAudioTextView);
            holder.otherAudioPlayImageView = (ImageView) convertView.findViewById(R.id.otherAudioPlayImageView);

            holder.timeOtherMessageTextView = (TextView) convertView.findViewById(R.id.timeOtherMessageTextView);
            holder.personOtherMessageImageView = (ImageView) convertView.findViewById(R.id.personOtherMessageImageView);
            holder.otherMessageTextView = (TextView) convertView.findViewById(R.id.otherMessageTextView);
            holder.likeOtherMessageTextView = (TextView) convertView.findViewById(R.id.likeOtherMessageTextView);

            holder.timeOtherRequestTextView = (TextView) convertView.findViewById(R.id.timeOtherRequestTextView);
            holder.personOtherRequestImageView = (ImageView) convertView.findViewById(R.id.personOtherRequestImageView);
            holder.otherRequestHeadTextView = (TextView) convertView.findViewById(R.id.otherRequest_headTextView);
            holder.otherRequestNameTextView = (TextView) convertView.findViewById(R.id.otherRequest_nameTextView);
            holder.otherRequestNickNameTextView = (TextView) convertView.findViewById(R.id.otherRequest_nickNameTextView);
            holder.otherRequestMobileTextView = (TextView) convertView.findViewById(R.id.otherRequest_mobileTextView);
            holder.otherRequestTimeTextView = (TextView) convertView.findViewById(R.id.otherRequest_timeTextView);
            holder.otherRequestOTPTextView = (TextView) convertView.findViewById(R.id.otherRequest_OTPTextView);
            holder.otherRequestAccept = (Button) convertView.findViewById(R.id.otherRequest_accept);
            holder.otherRequestDeny = (Button) convertView.findViewById(R.id.otherRequest_deny);

            holder.timeOtherCllAcceptTextView = (TextView) convertView.findViewById(R.id.timeOtherCllAcceptTextView);
            holder.personOtherCllAcceptImageView = (ImageView) convertView.findViewById(R.id.personOtherCllAcceptImageView);
            holder.otherCllAcceptHeadTextView = (TextView) convertView.findViewById(R.id.otherCllAccept_headTextView);
            holder.otherCllAcceptNameTextView = (TextView) convertView.findViewById(R.id.otherCllAccept_nameTextView);
            holder.otherCllAcceptNickNameTextView = (TextView) convertView.findViewById(R.id.otherCllAccept_nickNameTextView);
            holder.otherCllAcceptMobileTextView = (TextView) convertView.findViewById(R.id.otherCllAccept_mobileTextView);
            holder.otherCllAcceptTimeTextView = (TextView) convertView.findViewById(R.id.otherCllAccept_TimeTextView);
            holder.otherCllAcceptOTPTextView = (TextView) convertView.findViewById(R.id.otherCllAccept_OTPTextView);
            holder.otherCllAcceptLinkTextView = (TextView) convertView.findViewById(R.id.otherCllAccept_linkTextView);

            holder.timeMineStickerTextView = (TextView) convertView.findViewById(R.id.timeMineStickerTextView);
            holder.mineStickerImageView = (ImageView) convertView.findViewById(R.id.mineStickerImageView);
            holder.likeMineStickerTextView = (TextView) convertView.findViewById(R.id.likeMineStickerTextView);

            holder.timeMineCllAcceptTextView = (TextView) convertView.findViewById(R.id.timeMineCllAcceptTextView);
            holder.mineCllAcceptSubmit = (Button) convertView.findViewById(R.id.mineCllAccept_submit);
            holder.mineCllAcceptSelectCredit = (EditText) convertView.findViewById(R.id.mineCllAccept_selectCredit);

            holder.timeMineDenyTextView = (TextView) convertView.findViewById(R.id.timeMineDenyTextView);
            holder.MineDenyMessageTextView = (TextView) convertView.findViewById(R.id.MineDenyMessageTextView);

            holder.timeOtherDenyTextView = (TextView) convertView.findViewById(R.id.timeOtherDenyTextView);
            holder.personOtherDenyImageView = (ImageView) convertView.findViewById(R.id.personOtherDenyImageView);

            holder.timeMineChargerTextView = (TextView) convertView.findViewById(R.id.timeMineChargerTextView);
            holder.mineChargerNumCreditTextView = (TextView) convertView.findViewById(R.id.mineChargerNumCreditTextView);

            holder.timeOtherChargerTextView = (TextView) convertView.findViewById(R.id.timeOtherChargerTextView);
            holder.personOtherChargerImageView = (ImageView) convertView.findViewById(R.id.personOtherChargerImageView);
            holder.otherChargerNumCreditTextView = (TextView) convertView.findViewById(R.id.otherChargerNumCreditTextView);

            holder.timeMineImageTextView = (TextView) convertView.findViewById(R.id.timeMineImageTextView);
            holder.mineImageImageView = (ImageView) convertView.findViewById(R.id.mineImageImageView);
            holder.likeMineImageTextView = (TextView) convertView.findViewById(R.id.likeMineImageTextView);

            holder.timeMineYoutubeTextView = (TextView) convertView.findViewById(R.id.timeMineYoutubeTextView);
            holder.mineYoutubeImageView = (ImageView) convertView.findViewById(R.id.mineYoutubeImageView);
            holder.likeMineYoutubeTextView = (TextView) convertView.findViewById(R.id.likeMineYoutubeTextView);

            holder.timeMineAudioTextView = (TextView) convertView.findViewById(R.id.timeMineAudioTextView);
            holder.mineAudioPlayImageView = (ImageView) convertView.findViewById(R.id.mineAudioPlayImageView);

            holder.timeMineRequestTextView = (TextView) convertView.findViewById(R.id.timeMineRequestTextView);
            holder.mineRequestTextView = (TextView) convertView.findViewById(R.id.mineRequestTextView);

            holder.timeMineMessageTextView = (TextView) convertView.findViewById(R.id.timeMineMessageTextView);
            holder.mineMessageTextView = (TextView) convertView.findViewById(R.id.mineMessageTextView);
            holder.readItTextView = (TextView) convertView.findViewById(R.id.readItTextView);
            holder.likeMineMessageTextView = (TextView) convertView.findViewById(R.id.likeMineMessageTextView);

            // Keeping the holder in the view's tag lets a recycled view skip every lookup on later
            // passes.
            convertView.setTag(holder);
        } else {
            // Safe only because ListView recycles views within the same type, so the tagged holder
            // matches the layout.
            holder = (ViewHolder) convertView.getTag();
        }

        // Runs on every call, new view or recycled, because a recycled view still shows whatever
        // message it was last bound to.
        holder.populate(position);
        return convertView;
    }

    /**
     * Caches one row's child views and binds a message to them. It implements OnClickListener, but
     * its own onClick is empty. The real work happens in per-type listeners, created on the first
     * bind and kept in fields, which read either rowMessage or a view tag that is refreshed on
     * each bind. Anything a listener captures when it is created reflects only that first bind.
     */
    static class ViewHolder implements View.OnClickListener {

        Context context;
        View convertView;
        /**
         * A reference to this holder that the anonymous listeners use to name its views, as the
         * audio players do when they swap the play icon.
         */
        ViewHolder holder = this;
        ChatAdapter adapter;
        // The message of the current bind; each listener reads it when tapped, as the view is reused.
        ChatMessageBean rowMessage;
        /**
         * Scratch values parsed from the last call-request message bound here. They feed only the
         * labels during that bind; the accept and deny listeners parse the message again from the
         * list.
         */
        private String otherRequestCall_REQ;

        /**
         * CALL_ACCEPT, WAY, TOPIC and TIME from the last accept message bound. OTHER_ACCEPT shows
         * all four, while MINE_ACCEPT only puts TIME into the credit box.
         */
        private String mAccept_call_Accept;
        private String otherRequestWay;
        private String otherRequestTime;
        private String otherRequestTopic;


        private String mAccept_way;
        private String mAccept_topic;
        private String mAccept_time;

        // Listeners are attached only once per recycled view
        private View.OnClickListener MINE_ACCEPT_SUBMIT_ONCLICK;
        /**
         * A null field means that listener has not yet been attached to this holder's view. Each
         * bind routine tests the field, then creates, attaches and stores the listener in one
         * expression.
         */
        private View.OnClickListener MINE_AUDIO_PLAY_ONCLICK;
        private View.OnClickListener MINE_IMAGE_IMAGE_ONCLICK;
        private View.OnClickListener MINE_IMAGE_LIKE_ONCLICK;
        private View.OnClickListener MINE_MESSAGE_LIKE_ONCLICK;
        private View.OnClickListener MINE_MESSAGE_TEXT_ONCLICK;
        private View.OnClickListener MINE_STICKER_IMAGE_ONCLICK;
        private View.OnClickListener MINE_STICKER_LIKE_ONCLICK;
        private View.OnClickListener MINE_YOUTUBE_CONVERT_ONCLICK;
        private View.OnClickListener MINE_YOUTUBE_LIKE_ONCLICK;
        private View.OnClickListener OTHER_ACCEPT_LINK_ONCLICK;
        private View.OnClickListener OTHER_ACCEPT_MOBILE_ONCLICK;
        private View.OnLongClickListener OTHER_ACCEPT_PERSON_IMAGE_ONLONGCLICK;
        private View.OnClickListener OTHER_AUDIO_PLAY_ONCLICK;
        private View.OnClickListener OTHER_AUDIO_PERSON_ONCLICK;
        private View.OnLongClickListener OTHER_AUDIO_PERSON_ONLONGCLICK;
        private View.OnClickListener OTHER_AUDIO_LIKE_ONCLICK;
        private View.OnClickListener OTHER_IMAGE_IMAGE_ONCLICK;
        private View.OnLongClickListener OTHER_IMAGE_PERSON_ONLONGCLICK;
        private View.OnClickListener OTHER_IMAGE_LIKE_ONCLICK;
        private View.OnClickListener OTHER_IMAGE_PERSON_ONCLICK;
        private View.OnClickListener OTHER_MESSAGE_LIKE_ONCLICK;
        private View.OnClickListener OTHER_MESSAGE_PERSON_ONCLICK;
        private View.OnLongClickListener OTHER_MESSAGE_PERSON_ONLONGCLICK;
        private View.OnClickListener OTHER_MESSAGE_TEXT_ONCLICK;
        private View.OnClickListener OTHER_REQUEST_ACCEPT_ONCLICK;
        private View.OnClickListener OTHER_REQUEST_DENY_ONCLICK;
        private View.OnLongClickListener OTHER_REQUEST_PERSON_IMAGE_ONLONGCLICK;
        private View.OnClickListener OTHER_STICKER_IMAGE_ONCLICK;
        private View.OnClickListener OTHER_STICKER_PERSON_IMAGE_ONCLICK;
        private View.OnLongClickListener OTHER_STICKER_PERSON_IMAGE_ONLONGCLICK;
        private View.OnClickListener OTHER_STICKER_TEXT_ONCLICK;
        private View.OnClickListener OTHER_YOUTUBE_CONVERTVIEW_ONCLICK;
        private View.OnClickListener OTHER_YOUTUBE_PERSON_ONCLICK;
        private View.OnLongClickListener OTHER_YOUTUBE_PERSON_ONLONGCLICK;
        private View.OnClickListener OTHER_YOUTUBE_LIKE_ONCLICK;

        TextView dateTextView;

        LinearLayout otherMessageLayout;
        LinearLayout otherStickerLayout;
        LinearLayout otherImageLayout;
        LinearLayout otherAudioLayout;
        LinearLayout otherYoutubeLayout;
        RelativeLayout mineStickerLayout;
        RelativeLayout mineImageLayout;
        RelativeLayout mineYoutubeLayout;
        RelativeLayout mineMessageLayout;
        RelativeLayout mineAudioLayout;
        RelativeLayout mineRequestLayout;

        TextView timeOtherStickerTextView;
        ImageView personOtherStickerImageView;
        ImageView otherStickerImageView;
        TextView likeOtherStickerTextView;

        TextView timeOtherImageTextView;
        ImageView personOtherImageImageView;
        ImageView otherImageImageView;
        TextView likeOtherImageTextView;

        TextView timeOtherYoutubeTextView;
        ImageView personOtherYoutubeImageView;
        ImageView otherYoutubeImageView;
        TextView likeOtherYoutubeTextView;

        TextView timeOtherAudioTextView;
        ImageView personOtherAudioImageView;
        ImageView otherAudioImageView;
        TextView likeOtherAudioTextView;
        ImageView otherAudioPlayImageView;

        TextView timeOtherMessageTextView;
        ImageView personOtherMessageImageView;
        TextView otherMessageTextView;
        TextView likeOtherMessageTextView;

        TextView timeOtherRequestTextView;
        ImageView personOtherRequestImageView;
        TextView otherRequestHeadTextView;
        TextView otherRequestNameTextView;
        TextView otherRequestNickNameTextView;
        TextView otherRequestMobileTextView;
        public TextView otherRequestTimeTextView;
        TextView otherRequestOTPTextView;
        Button otherRequestAccept;
        Button otherRequestDeny;

        TextView timeOtherCllAcceptTextView;
        ImageView personOtherCllAcceptImageView;
        TextView otherCllAcceptHeadTextView;
        TextView otherCllAcceptNameTextView;
        TextView otherCllAcceptNickNameTextView;
        TextView otherCllAcceptMobileTextView;
        public TextView otherCllAcceptTimeTextView;
        TextView otherCllAcceptOTPTextView;
        TextView otherCllAcceptLinkTextView;

        TextView timeMineStickerTextView;
        ImageView mineStickerImageView;
        TextView likeMineStickerTextView;

        TextView timeMineCllAcceptTextView;
        Button mineCllAcceptSubmit;
        /**
         * An editable box that each MINE_ACCEPT bind fills with the accept message's TIME value.
         */
        EditText mineCllAcceptSelectCredit;

        TextView timeMineDenyTextView;
        TextView MineDenyMessageTextView;

        TextView timeOtherDenyTextView;
        ImageView personOtherDenyImageView;

        TextView timeMineChargerTextView;
        TextView mineChargerNumCreditTextView;

        TextView timeOtherChargerTextView;
        ImageView personOtherChargerImageView;
        TextView otherChargerNumCreditTextView;

        TextView timeMineImageTextView;
        ImageView mineImageImageView;
        TextView likeMineImageTextView;

        TextView timeMineYoutubeTextView;
        ImageView mineYoutubeImageView;
        TextView likeMineYoutubeTextView;

        TextView timeMineAudioTextView;
        public ImageView mineAudioPlayImageView;

        TextView timeMineRequestTextView;
        TextView mineRequestTextView;

        TextView timeMineMessageTextView;
        TextView mineMessageTextView;
        /**
         * Shown when the other party's stored last-read time is not earlier than this message's
         * original time.
         */
        TextView readItTextView;
        TextView likeMineMessageTextView;

        /**
         * Stores only references. getView fills in the view fields right after construction, and
         * populate binds the messages.
         */
        public ViewHolder(View convertView, Context context, ChatAdapter adapter) {
            this.context = context;
            this.convertView = convertView;
            this.adapter = adapter;
        }

        /**
         * Fetches the message again from the shared list at this position, stores it as rowMessage
         * and sends it to the one routine for its type. The two call routines receive the position
         * instead, because they tag buttons with it so their listeners can find the message later.
         */
        public void populate(int position) {
            // rowMessage is assigned before dispatch, so listeners created on an earlier bind
            // already see this message when the new row is tapped.
            ChatMessageBean chatMessage = rowMessage = FeedChatParser.getInstance().getChatMessageBeanList().get(position);
            int type = chatMessage.getType();

            switch (type) {
                case ITEM_CHAT_SMS_DATE_HEADER:
                    handleMsg_ITEM_CHAT_SMS_DATE_HEADER(chatMessage);
                    break;
                case ITEM_CHAT_SMS_MINE_AUDIO:
                    handleMsg_ITEM_CHAT_SMS_MINE_AUDIO(chatMessage);
                    break;
                case ITEM_CHAT_SMS_MINE_CALL_REQUEST:
                    handleMsg_ITEM_CHAT_SMS_MINE_CALL_REQUEST(chatMessage);
                    break;
                case ITEM_CHAT_SMS_MINE_IMAGE:
                    handleMsg_ITEM_CHAT_SMS_MINE_IMAGE(chatMessage);
                    break;
                case ITEM_CHAT_SMS_MINE_MESSAGE:
                    handleMsg_ITEM_CHAT_SMS_MINE_MESSAGE(chatMessage);
                    break;
                case ITEM_CHAT_SMS_MINE_STICKER:
                    handleMsg_ITEM_CHAT_SMS_MINE_STICKER(chatMessage);
                    break;
                case ITEM_CHAT_SMS_MINE_YOUTUBE:
                    handleMsg_ITEM_CHAT_SMS_MINE_YOUTUBE(chatMessage);
                    break;
                case ITEM_CHAT_SMS_OTHER_AUDIO:
                    handleMsg_ITEM_CHAT_SMS_OTHER_AUDIO(chatMessage);
                    break;
                case ITEM_CHAT_SMS_OTHER_CALL_REQUEST:
                    handleMsg_ITEM_CHAT_SMS_OTHER_RECEIVE_CALL_REQUEST(position);
                    break;
                case ITEM_CHAT_SMS_OTHER_IMAGE:
                    handleMsg_ITEM_CHAT_SMS_OTHER_IMAGE(chatMessage);
                    break;
                case ITEM_CHAT_SMS_OTHER_MESSAGE:
                    handleMsg_ITEM_CHAT_SMS_OTHER_MESSAGE(chatMessage);
                    break;
                case ITEM_CHAT_SMS_OTHER_STICKER:
                    handleMsg_ITEM_CHAT_SMS_OTHER_STICKER(chatMessage);
                    break;
                case ITEM_CHAT_SMS_OTHER_YOUTUBE:
                    handleMsg_ITEM_CHAT_SMS_OTHER_YOUTUBE(chatMessage);
                    break;
                case ITEM_CHAT_SMS_MINE_ACCEPT:
                    handleMsg_ITEM_CHAT_SMS_MINE_ACCEPT(position);
                    break;
                case ITEM_CHAT_SMS_OTHER_ACCEPT:
                    handleMsg_ITEM_CHAT_SMS_OTHER_ACCEPT(chatMessage);
                    break;
                case ITEM_CHAT_SMS_MINE_DENY:
                    handleMsg_ITEM_CHAT_SMS_MINE_DENY(chatMessage);
                    break;
                case ITEM_CHAT_SMS_OTHER_DENY:
                    handleMsg_ITEM_CHAT_SMS_OTHER_DENY(chatMessage);
                    break;
                case ITEM_CHAT_SMS_MINE_CHARGER:
                    handleMsg_ITEM_CHAT_SMS_MINE_CHARGER(chatMessage);
                    break;
                case ITEM_CHAT_SMS_OTHER_CHARGER:
                    handleMsg_ITEM_CHAT_SMS_OTHER_CHARGER(chatMessage);
                    break;
            }
            // Runs after the type routine for every type. When the writer alias is present and is
            // not the text null, the other-message text is rebuilt as a small grey alias line
            // above the escaped message. Example: alias kit and text hi become kit: above hi, and
            // the copy-name button later cuts this back to kit. On rows whose layout has no such
            // text view the field is null, and the catch absorbs the resulting exception.
            try {
                String mName_alias = chatMessage.getWriter_alias();
                if (mName_alias != null && !mName_alias.equals("null")) {
                    // Reads the text the type routine just set, so this step must stay after the
                    // switch. Because each bind sets fresh text, the prefix is never added twice.
                    String mMessage = otherMessageTextView.getText().toString();
                    otherMessageTextView.setText(Html.fromHtml(String.format("<small color='#777777'>%s:</small><br><font color='#c3000000'>%s</font>", TextUtils.htmlEncode(mName_alias), TextUtils.htmlEncode(mMessage))));
                }
            } catch (Exception e) {
            }
        }

        /**
         * Shows the time, a rounded avatar and the CHARGER_CREDIT string from the JSON body. If
         * the body is not JSON or lacks the key, the exception is printed and the credit label
         * keeps the text from the view's previous bind.
         */
        private void handleMsg_ITEM_CHAT_SMS_OTHER_CHARGER(ChatMessageBean chatMessage) {
            timeOtherChargerTextView.setText(StringUtil.convert24to12(chatMessage.getTime()));
            imageNormalLoader.displayImage(chatMessage.getPhotoLink(), personOtherChargerImageView, optionsRounded);

            try {
                JSONObject mMsg = new JSONObject(chatMessage.getMsg());
                // getString throws on a missing key rather than returning a default, which is why
                // the label update sits inside the try.
                String nunCredit = mMsg.getString("CHARGER_CREDIT");
                otherChargerNumCreditTextView.setText(nunCredit);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * The same JSON read as the other-party charger row, but with no avatar. The key matches
         * the one the credit submit listener writes into its outgoing message.
         */
        private void handleMsg_ITEM_CHAT_SMS_MINE_CHARGER(ChatMessageBean chatMessage) {
            timeMineChargerTextView.setText(StringUtil.convert24to12(chatMessage.getTime()));

            try {
                JSONObject mMsg = new JSONObject(chatMessage.getMsg());
                String nunCredit = mMsg.getString("CHARGER_CREDIT");
                mineChargerNumCreditTextView.setText(nunCredit);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Binds only the time and the rounded avatar. Nothing from the message body is shown on
         * this row type.
         */
        private void handleMsg_ITEM_CHAT_SMS_OTHER_DENY(ChatMessageBean chatMessage) {
            timeOtherDenyTextView.setText(StringUtil.convert24to12(chatMessage.getTime()));
            imageNormalLoader.displayImage(chatMessage.getPhotoLink(), personOtherDenyImageView, optionsRounded);

        }

        /**
         * Binds only the time, passed through convert24to12 as on most row types.
         */
        private void handleMsg_ITEM_CHAT_SMS_MINE_DENY(ChatMessageBean chatMessage) {
            timeMineDenyTextView.setText(StringUtil.convert24to12(chatMessage.getTime()));
        }

        /**
         * Reads CALL_ACCEPT, WAY, TOPIC and TIME from the JSON body and shows them alongside the
         * writer alias. getString throws on the first missing key, and the labels after that point
         * keep the previous bind's text. WAY is also stored as the mobile label's tag, and the
         * dial listener reads that tag, so a tap dials the number of the row currently shown.
         */
        private void handleMsg_ITEM_CHAT_SMS_OTHER_ACCEPT(final ChatMessageBean chatMessage) {
            timeOtherCllAcceptTextView.setText(StringUtil.convert24to12(chatMessage.getTime()));
            imageNormalLoader.displayImage(chatMessage.getPhotoLink(), personOtherCllAcceptImageView, optionsRounded);

            try {
                final JSONObject mMsg = new JSONObject(chatMessage.getMsg());
                mAccept_call_Accept = mMsg.getString("CALL_ACCEPT");
                mAccept_way = mMsg.getString("WAY");
                mAccept_topic = mMsg.getString("TOPIC");
                mAccept_time = mMsg.getString("TIME");
                otherCllAcceptNameTextView.setText("Name : " + chatMessage.getWriter_alias());
                otherCllAcceptNickNameTextView.setText("Topic : " + mAccept_topic);
                otherCllAcceptMobileTextView.setText("Mobile : " + mAccept_way);
                // The number travels in the tag, not the label text, so the Mobile : prefix never
                // reaches the dialer.
                otherCllAcceptMobileTextView.setTag(mAccept_way);
                otherCllAcceptTimeTextView.setText("Time : " + mAccept_time);
                otherCllAcceptOTPTextView.setText("OTP Number : " + mAccept_call_Accept);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A long press opens the stamp dialog for the writer of rowMessage, the row currently
            // shown. Returning false leaves the press unconsumed; this avatar has no click
            // listener, so nothing else runs.
            if (OTHER_ACCEPT_PERSON_IMAGE_ONLONGCLICK == null) {
                personOtherCllAcceptImageView.setOnLongClickListener(OTHER_ACCEPT_PERSON_IMAGE_ONLONGCLICK = new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {

                        adapter.openAdminDialog(rowMessage.getWriter());

                        return false;
                    }
                });
            }

            // Builds a tel: URI from the tag and opens the dialer with ACTION_DIAL, which places
            // no call by itself. Any failure, such as no activity handling the intent or a missing
            // tag, ends in a long toast.
            if (OTHER_ACCEPT_MOBILE_ONCLICK == null) {
                otherCllAcceptMobileTextView.setOnClickListener(OTHER_ACCEPT_MOBILE_ONCLICK = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            // v.getTag() is the WAY string set on the last bind of this row.
                            callIntent.setData(Uri.parse("tel:" + v.getTag().toString()));
                            mContext.startActivity(callIntent);
                        } catch (Exception e) {
                            Toast.makeText(mContext, "Your device cannot call out", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            // The link label only shows a custom toast. It starts no activity.
            if (OTHER_ACCEPT_LINK_ONCLICK == null) {
                otherCllAcceptLinkTextView.setOnClickListener(OTHER_ACCEPT_LINK_ONCLICK = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomToast.makeText(mContext, "go to link", "");
                    }
                });
            }
        }

        /**
         * Takes the position so the submit button can be tagged with it. A row whose extra_msg1 is
         * SUBMIT gets a disabled button. Otherwise the button is enabled and tagged with this list
         * index. extra_msg1 must be non-null, because equals is called on it directly and only
         * JSONException is caught.
         */
        private void handleMsg_ITEM_CHAT_SMS_MINE_ACCEPT(final int position) {

            final ChatMessageBean chatMessage = FeedChatParser.getInstance().getChatMessageBeanList().get(position);

            timeMineCllAcceptTextView.setText(StringUtil.convert24to12(chatMessage.getTime()));

            try {
                // The button state is set before the JSON is parsed, so a malformed body still
                // leaves the button correctly enabled or disabled.
                if (chatMessage.getExtra_msg1().equals("SUBMIT")) {
                    mineCllAcceptSubmit.setEnabled(false);
                } else {
                    mineCllAcceptSubmit.setEnabled(true);
                    mineCllAcceptSubmit.setTag(position);
                }

                // Only TIME is shown, in the credit box. On a parse failure the box keeps its
                // earlier text.
                JSONObject mMsg = new JSONObject(chatMessage.getMsg());
                mAccept_call_Accept = mMsg.getString("CALL_ACCEPT");
                mAccept_way = mMsg.getString("WAY");
                mAccept_topic = mMsg.getString("TOPIC");
                mAccept_time = mMsg.getString("TIME");
                mineCllAcceptSelectCredit.setText(mAccept_time);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The listener is attached once, and each tap resolves its message through the
            // button's tag, so it follows whichever row the view shows.
            if (MINE_ACCEPT_SUBMIT_ONCLICK == null) {
                mineCllAcceptSubmit.setOnClickListener(MINE_ACCEPT_SUBMIT_ONCLICK = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag is a list index from the last bind, so it points at the right
                        // message only while the list order is unchanged since then. A disabled
                        // button still carries the index from its last enabled bind, but it cannot
                        // be clicked.
                        final ChatMessageBean mSelectItem = FeedChatParser.getInstance().getChatMessageBeanList().get((Integer) view.getTag());

                        // Asks for a credit charge with two empty arguments and chatActivity as
                        // the context. Only the charge-result callback acts; the call-request
                        // result callback is empty. On a charge result, the listener sends a new
                        // message whose CHARGER_CREDIT is a fixed value.
                        CMCallRequestUtil.callRequestChargCredit("", "", chatActivity, new OnCallRequestServiceListener() {
                            @Override
                            public void onReceivedCallChargCreditResult(JSONObject jsonObject) {
                                JSONObject mGenerateOTPMsg = new JSONObject();
                                try {
                                    mGenerateOTPMsg.put("CHARGER_CREDIT", "444");
                                    chatActivity.sumitMessage(mGenerateOTPMsg.toString());
                                    // Marking the bean in memory and also persisting the mark
                                    // through updateMessagePress means the next bind disables the
                                    // button without a reload.
                                    mSelectItem.setExtra_msg1("SUBMIT");
                                    chatActivity.updateMessagePress(mSelectItem.getMsgID(), "SUBMIT");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onReceivedCallRequestResult(JSONObject jsonObject) {
                            }
                        });
                    }
                });
            }
        }

        /**
         * Shows getTime exactly as stored. Other rows pass it through convert24to12.
         */
        private void handleMsg_ITEM_CHAT_SMS_DATE_HEADER(ChatMessageBean chatMessage) {
            dateTextView.setText(chatMessage.getTime());
        }

        /**
         * Binds the time, like label, avatar and text of another person's message. Text containing
         * a URL is drawn underlined and gets a new listener on every bind that captures this
         * message. Other text keeps one reusable listener that reads the message from the view's
         * tag. Both lead to a dialog, except that a link row without a usable ID, or outside a
         * room, opens its first URL directly.
         */
        private void handleMsg_ITEM_CHAT_SMS_OTHER_MESSAGE(final ChatMessageBean chatMessage) {

            timeOtherMessageTextView.setText(StringUtil.convert24to12(chatMessage.getTime()));

            // The like label is hidden when the message ID is null, the text null, empty or 0, or
            // when the row is outside a room. Otherwise it reads LIKE(n), grey when the count is
            // absent or 0 and green when it is above 0. Example: count 3 shows LIKE(3) in green,
            // while a null count shows LIKE(0) in grey.
            if (chatMessage.getMsgID() == null || chatMessage.getMsgID().equalsIgnoreCase("null") || chatMessage.getMsgID().equalsIgnoreCase("") || chatMessage.getMsgID().equalsIgnoreCase("0") || chatRoomActivity == null) {
                likeOtherMessageTextView.setVisibility(View.GONE);
            } else {
                if (chatMessage.getLikeCount() == null || chatMessage.getLikeCount().equalsIgnoreCase("null") || chatMessage.getLikeCount().equalsIgnoreCase("") || chatMessage.getLikeCount().equals("0")) {
                    likeOtherMessageTextView.setText("LIKE" + "(" + "0" + ")");
                    likeOtherMessageTextView.setTextColor(Color.parseColor("#494C53"));
                } else {
                    likeOtherMessageTextView.setText("LIKE" + "(" + chatMessage.getLikeCount() + ")");
                    likeOtherMessageTextView.setTextColor(Color.parseColor("#01BB29"));
                }
            }

            // The bean also goes into the avatar's tag on every bind. Both avatar listeners read
            // that tag, so they act on the message currently shown.
            imageNormalLoader.displayImage(chatMessage.getPhotoLink(), personOtherMessageImageView, optionsRounded);
            personOtherMessageImageView.setTag(chatMessage);

            // Opens the friend-status panel through checkFriend, which returns without doing
            // anything outside a room.
            if (OTHER_MESSAGE_PERSON_ONCLICK == null) {
                personOtherMessageImageView.setOnClickListener(OTHER_MESSAGE_PERSON_ONCLICK = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatMessageBean chatMessageBean = (ChatMessageBean) v.getTag();
                        adapter.checkFriend(chatMessageBean);
                    }
                });
            }

            // A long press opens the stamp dialog for the tagged message's writer. Because it
            // returns false, the press is not consumed, so when the finger lifts the click
            // listener's checkFriend may run as well.
            if (OTHER_MESSAGE_PERSON_ONLONGCLICK == null) {
                personOtherMessageImageView.setOnLongClickListener(OTHER_MESSAGE_PERSON_ONLONGCLICK = new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {

                        adapter.openAdminDialog(((ChatMessageBean) v.getTag()).getWriter());

                        return false;
                    }
                });
            }

            // Set on every bind so the shared like listener posts for the message now shown rather
            // than the one bound when the listener was created.
            likeOtherMessageTextView.setTag(chatMessage);
            if (OTHER_MESSAGE_LIKE_ONCLICK == null) {
                // Shows a loading dialog, then posts the like from a new thread using the user ID
                // and name stored in preferences. The reply is handled on the thread that tapped.
                likeOtherMessageTextView.setOnClickListener(OTHER_MESSAGE_LIKE_ONCLICK = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ChatMessageBean chatMessage = (ChatMessageBean) v.getTag();
                        Utils.showLoadingDialog(context);
                        // Created inside onClick, on the UI thread, so runnables posted to it from
                        // the worker thread run back on the UI thread where views may be touched.
                        final Handler mHandler = new Handler();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    String fbid = GlobalVariable.getPrefData("FB_ID_KEY", context);
                                    String fbName = GlobalVariable.getPrefData("FB_NAME_KEY", context);

                                    // A blocking network call, which is why it runs on the worker
                                    // thread. Anything it throws before the post is only printed.
                                    final String _json = ServerHandler.loadLike(likeURL, chatMessage, fbid, fbName);

                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            Utils.hideLoadingDialog(context);
                                            // The reply string must match exactly, trailing
                                            // newline included, except for letter case. Any other
                                            // reply just closes the loading dialog and leaves the
                                            // count as it was.
                                            if (_json.equalsIgnoreCase("LIKE_UPDATE_OK" + "\n")) {
                                                // Adds one to the count held locally. Example: "4"
                                                // becomes "5", and "" or "null" becomes "1".
                                                int num = 1;
                                                if (!chatMessage.getLikeCount().equalsIgnoreCase("") && !chatMessage.getLikeCount().equalsIgnoreCase("null")) {
                                                    num += Integer.parseInt(chatMessage.getLikeCount());
                                                }
                                                chatMessage.setLikeCount(Integer.toString(num));
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });
            }

            // The URL list decides the text mode: a null or empty list means plain text.
            final ArrayList<String> temp = StringUtil.extractUrls(chatMessage.getMsg());

            if (temp != null && temp.size() > 0) {
                // The whole message is escaped and underlined, not only the URL inside it.
                otherMessageTextView.setText(Html.fromHtml("<font color='black'>" + "<u>" + TextUtils.htmlEncode(chatMessage.getMsg()) + "</u>" + "</font>"));
                // A new listener is set on every link bind. It captures this bind's message and
                // URL list and replaces whatever listener the view had before.
                otherMessageTextView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Rows with no valid message ID, or outside a chat room, open the first
                        // link in the message directly, without the dialog.
                        if (chatMessage.getMsgID() == null || chatMessage.getMsgID().equalsIgnoreCase("null") || chatMessage.getMsgID().equalsIgnoreCase("") || chatMessage.getMsgID().equalsIgnoreCase("0") || chatRoomActivity == null) {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(temp.get(0)));
                            context.startActivity(in);
                        } else {
                            // The other case opens the message dialog with Speak relabelled OPEN
                            // and Copy hidden. The Like test below repeats the outer test, which
                            // is already false on this branch, so Like stays visible.
                            final Dialog dialog = new Dialog(context, R.style.ThemeDialogCustom);
                            dialog.setCancelable(true);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_message_press);
                            Button btnCopy = (Button) dialog.findViewById(R.id.btnCopy);
                            Button btnSpeak = (Button) dialog.findViewById(R.id.btnSpeak);
                            Button btnLike = (Button) dialog.findViewById(R.id.btnLike);
                            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

                            btnSpeak.setText("OPEN");
                            btnLike.setText("LIKE");
                            btnCopy.setVisibility(View.GONE);

                            if (chatMessage.getMsgID() == null || chatMessage.getMsgID().equalsIgnoreCase("null") || chatMessage.getMsgID().equalsIgnoreCase("") || chatMessage.getMsgID().equalsIgnoreCase("0") || chatRoomActivity == null) {
                                btnLike.setVisibility(View.GONE);
                            }

                            // Hands the message ID to ChatLikerActivity through the static
                            // GlobalVariable.likeMsgID rather than an intent extra, then starts
                            // the activity and closes the dialog.
                            btnLike.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    GlobalVariable.likeMsgID = chatMessage.getMsgID();
                                    Intent in = new Intent(context, ChatLikerActivity.class);
                                    context.startActivity(in);
                                    dialog.dismiss();
                                }
                            });

                            btnSpeak.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Extracts the first URL again. A URL containing youtube plays
                                    // the text after its first v= through the YouTube player
                                    // intent; any other URL opens with ACTION_VIEW. Example: a
                                    // link ending watch?v=abc12 plays video abc12.
                                    String temp2 = StringUtil.extractUrls(chatMessage.getMsg()).get(0);
                                    if (temp2.contains("youtube")) {
                                        String str = temp2.substring(temp2.indexOf("v=") + 2);
                                        Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(context, str, false, false);
                                        context.startActivity(intent);
                                    } else {
                                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(temp2));
                                        context.startActivity(in);
                                    }
                                }
                            });

                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }
                });
                // The link listener replaces the text one, so a later plain-text bind sets that again.
                OTHER_MESSAGE_TEXT_ONCLICK = null;
            } else {
                // A message carrying the <HEADLINE> marker loses the marker, is escaped and is
                // shown in red. Any other message is set as plain text, so nothing in it is read
                // as HTML.
                if (chatMessage.getMsg().contains("<HEADLINE>")) {
                    otherMessageTextView.setText(Html.fromHtml("<font color='#EB1C23'>" + TextUtils.htmlEncode(chatMessage.getMsg().replace("<HEADLINE>", "")) + "</font>"));
                } else {
                    otherMessageTextView.setText(chatMessage.getMsg());
                }
                // oMessage is static, so this keeps only the last plain row bound. The tap
                // listener reads the view again before copy or speak use the value.
                oMessage = otherMessageTextView.getText().toString();
                // The reusable listener below reads its message from this tag, so the tag must be
                // refreshed on every bind.
                otherMessageTextView.setTag(chatMessage);

                if (OTHER_MESSAGE_TEXT_ONCLICK == null) {
                    otherMessageTextView.setOnClickListener(OTHER_MESSAGE_TEXT_ONCLICK = new View.OnClickListener() {
                        public void onClick(View v) {
                            // Both static strings take the view's text as displayed, alias prefix
                            // included, so copy and speak use exactly what the user sees.
                            final ChatMessageBean chatMessage = (ChatMessageBean) v.getTag();
                            TextView msgTextView = (TextView) v;
                            oMessage = msgTextView.getText().toString();
                            writerName = msgTextView.getText().toString();

                            final Dialog dialog = new Dialog(context, R.style.ThemeDialogCustom);
                            dialog.setCancelable(true);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_message_press);
                            // Among the dialogs built here, only this one makes the
                            // copy-writer-name button visible.
                            Button btnCopyWriteName = (Button) dialog.findViewById(R.id.btnCopyWriteName);
                            btnCopyWriteName.setVisibility(View.VISIBLE);
                            Button btnCopy = (Button) dialog.findViewById(R.id.btnCopy);
                            Button btnSpeak = (Button) dialog.findViewById(R.id.btnSpeak);
                            Button btnLike = (Button) dialog.findViewById(R.id.btnLike);
                            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

                            btnLike.setText("LIKE");
                            if (chatMessage.getMsgID() == null || chatMessage.getMsgID().equalsIgnoreCase("null") || chatMessage.getMsgID().equalsIgnoreCase("") || chatMessage.getMsgID().equalsIgnoreCase("0") || chatRoomActivity == null) {
                                btnLike.setVisibility(View.GONE);
                            }

                            // Cuts writerName at the first colon and appends the result, padded
                            // with spaces, to the compose box. Example: text kit: above hi yields
                            // kit, and a box holding ok becomes ok kit followed by a space. Text
                            // with no colon splits into a single part and is appended whole.
                            btnCopyWriteName.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        writerName = writerName.split(":")[0];
                                    } catch (Exception e) {
                                        writerName = oMessage;
                                    }

                                    editText.setText(editText.getText().toString() + " " + writerName + " ");

                                    dialog.dismiss();
                                }
                            });

                            // Copies oMessage with the framework ClipboardManager's setText, then
                            // confirms with a long toast.
                            btnCopy.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    clipboard.setText(oMessage);
                                    Toast.makeText(context, "Copied", Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                }
                            });

                            // Speaks oMessage through the adapter's callTTS, which passes it to
                            // VoiceTranslator.speakWithCaching.
                            btnSpeak.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    adapter.callTTS(oMessage);
                                    dialog.dismiss();
                                }
                            });

                            btnLike.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    GlobalVariable.likeMsgID = chatMessage.getMsgID();
                                    Intent in = new Intent(context, ChatLikerActivity.class);
                                    context.startActivity(in);
                                    dialog.dismiss();
                                }
                            });

                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    });
                }
            }
        }

        /**
         * The message body is a YouTube video ID. It fills the thumbnail URL and is passed to the
         * play intent. The like label follows the text-row rule, but the listeners here read
         * rowMessage when tapped instead of a tag, which gives the same effect because populate
         * refreshes rowMessage first.
         */
        private void handleMsg_ITEM_CHAT_SMS_OTHER_YOUTUBE(final ChatMessageBean chatMessage) {
            timeOtherYoutubeTextView.setText(StringUtil.convert24to12(chatMessage.getTime()));

            // Same like-label rule as on text rows: hidden without a usable ID or outside a room,
            // otherwise grey at zero and green above zero.
            if (chatMessage.getMsgID() == null || chatMessage.getMsgID().equalsIgnoreCase("null") || chatMessage.getMsgID().equalsIgnoreCase("") || chatMessage.getMsgID().equalsIgnoreCase("0") || chatRoomActivity == null) {
                likeOtherYoutubeTextView.setVisibility(View.GONE);
            } else {
                if (chatMessage.getLikeCount() == null || chatMessage.getLikeCount().equalsIgnoreCase("null") || chatMessage.getLikeCount().equalsIgnoreCase("") || chatMessage.getLikeCount().equals("0")) {
                    likeOtherYoutubeTextView.setText("LIKE" + "(" + "0" + ")");
                    likeOtherYoutubeTextView.setTextColor(Color.parseColor("#494C53"));
                } else {
                    likeOtherYoutubeTextView.setText("LIKE" + "(" + chatMessage.getLikeCount() + ")");
                    likeOtherYoutubeTextView.setTextColor(Color.parseColor("#01BB29"));
                }
            }

            // The same post-then-increment flow as the text-row like listener. It reads rowMessage
            // at tap time, so a recycled view likes the message it shows now.
            if (OTHER_YOUTUBE_LIKE_ONCLICK == null) {
                likeOtherYoutubeTextView.setOnClickListener(OTHER_YOUTUBE_LIKE_ONCLICK = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ChatMessageBean chatMessage = rowMessage;
                        Utils.showLoadingDialog(context);
                        final Handler mHandler = new Handler();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String fbid = GlobalVariable.getPrefData("FB_ID_KEY", context);
                                    String fbName = GlobalVariable.getPrefData("FB_NAME_KEY", context);

                                    final String _json = ServerHandler.loadLike(likeURL, chatMessage, fbid, fbName);

                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            Utils.hideLoadingDialog(context);
                                            if (_json.equalsIgnoreCase("LIKE_UPDATE_OK" + "\n")) {
                                                int num = 1;
                                                if (!chatMessage.getLikeCount().equalsIgnoreCase("") && !chatMessage.getLikeCount().equalsIgnoreCase("null")) {
                                                    num += Integer.parseInt(chatMessage.getLikeCount());
                                                }
                                                chatMessage.setLikeCount(Integer.toString(num));
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });
            }

            // This avatar uses the square default options, unlike the rounded ones on text and
            // call rows.
            imageNormalLoader.displayImage(chatMessage.getPhotoLink(), personOtherYoutubeImageView, options);

            // The video ID becomes a path segment of the fixed thumbnail address. Example: ID
            // abc12 produces a URL ending in abc12/default.jpg.
            String url = "http://img.youtube.com/vi/" + chatMessage.getMsg() + "/default.jpg";
            imageNormalLoader.displayImage(url, otherYoutubeImageView, options);

            // A tap on the avatar runs checkFriend on rowMessage. As on text rows, this does
            // nothing outside a room.
            if (OTHER_YOUTUBE_PERSON_ONCLICK == null) {
                personOtherYoutubeImageView.setOnClickListener(OTHER_YOUTUBE_PERSON_ONCLICK = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.checkFriend(rowMessage);
                    }
                });
            }

            // A long press opens the stamp dialog for rowMessage's writer. Returning false lets
            // the click that follows run too.
            if (OTHER_YOUTUBE_PERSON_ONLONGCLICK == null) {
                personOtherYoutubeImageView.setOnLongClickListener(OTHER_YOUTUBE_PERSON_ONLONGCLICK = new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {

                        adapter.openAdminDialog(rowMessage.getWriter());

                        return false;
                    }
                });
            }

            // The whole row, not only the thumbnail, opens the dialog. Like is hidden there
            // without a usable ID or outside a room.
            if (OTHER_YOUTUBE_CONVERTVIEW_ONCLICK == null) {
                convertView.setOnClickListener(OTHER_YOUTUBE_CONVERTVIEW_ONCLICK = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final ChatMessageBean chatMessage = rowMessage;

                        final Dialog dialog = new Dialog(context, R.style.ThemeDialogCustom);
                        dialog.setCancelable(true);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_image_press);
                        Button btnOpen = (Button) dialog.findViewById(R.id.btnOpen);
                        Button btnLike = (Button) dialog.findViewById(R.id.btnLike);

                        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

                        if (chatMessage.getMsgID() == null || chatMessage.getMsgID().equalsIgnoreCase("null") || chatMessage.getMsgID().equalsIgnoreCase("") || chatMessage.getMsgID().equalsIgnoreCase("0") || chatRoomActivity == null) {
                            btnLike.setVisibility(View.GONE);
                        }

                        btnOpen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // getMsg is passed as the video ID as is. Unlike link messages, no
                                // v= parameter is extracted here.
                                Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(context, chatMessage.getMsg(), false, false);
                                context.startActivity(intent);

                                dialog.dismiss();
                            }
                        });

                        btnLike.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GlobalVariable.likeMsgID = chatMessage.getMsgID();
                                Intent in = new Intent(context, ChatLikerActivity.class);
                                context.startActivity(in);
                                dialog.dismiss();
                            }
                        });

                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
            }
        }

        /**
         * The message body is either an audio URL, which is played from a cached file, or some
         * other link, which is opened externally.
         */
        private void handleMsg_ITEM_CHAT_SMS_OTHER_AUDIO(final ChatMessageBean chatMessage) {

            timeOtherAudioTextView.setText(StringUtil.convert24to12(chatMessage.getTime()));

            // Same like-label rule as on text rows.
            if (chatMessage.getMsgID() == null || chatMessage.getMsgID().equalsIgnoreCase("null") || chatMessage.getMsgID().equalsIgnoreCase("") || chatMessage.getMsgID().equalsIgnoreCase("0") || chatRoomActivity == null) {
                likeOtherAudioTextView.setVisibility(View.GONE);
            } else {
                if (chatMessage.getLikeCount() == null || chatMessage.getLikeCount().equalsIgnoreCase("null") || chatMessage.getLikeCount().equalsIgnoreCase("") || chatMessage.getLikeCount().equals("0")) {
                    likeOtherAudioTextView.setText("LIKE" + "(" + "0" + ")");
                    likeOtherAudioTextView.setTextColor(Color.parseColor("#494C53"));
                } else {
                    likeOtherAudioTextView.setText("LIKE" + "(" + chatMessage.getLikeCount() + ")");
                    likeOtherAudioTextView.setTextColor(Color.parseColor("#01BB29"));
                }
            }

            // Same like flow as on text rows, reading rowMessage when tapped.
            if (OTHER_AUDIO_LIKE_ONCLICK == null) {
                likeOtherAudioTextView.setOnClickListener(OTHER_AUDIO_LIKE_ONCLICK = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ChatMessageBean chatMessage = rowMessage;
                        Utils.showLoadingDialog(context);
                        final Handler mHandler = new Handler();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String fbid = GlobalVariable.getPrefData("FB_ID_KEY", context);
                                    String fbName = GlobalVariable.getPrefData("FB_NAME_KEY", context);

                                    final String _json = ServerHandler.loadLike(likeURL, chatMessage, fbid, fbName);

                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            Utils.hideLoadingDialog(context);
                                            if (_json.equalsIgnoreCase("LIKE_UPDATE_OK" + "\n")) {
                                                int num = 1;
                                                if (!chatMessage.getLikeCount().equalsIgnoreCase("") && !chatMessage.getLikeCount().equalsIgnoreCase("null")) {
                                                    num += Integer.parseInt(chatMessage.getLikeCount());
                                                }
                                                chatMessage.setLikeCount(Integer.toString(num));
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });
            }

            // Square default options, as on the YouTube and image rows.
            imageNormalLoader.displayImage(chatMessage.getPhotoLink(), personOtherAudioImageView, options);

            if (OTHER_AUDIO_PERSON_ONCLICK == null) {
                personOtherAudioImageView.setOnClickListener(OTHER_AUDIO_PERSON_ONCLICK = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.checkFriend(rowMessage);
                    }
                });
            }

            if (OTHER_AUDIO_PERSON_ONLONGCLICK == null) {
                personOtherAudioImageView.setOnLongClickListener(OTHER_AUDIO_PERSON_ONLONGCLICK = new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {

                        adapter.openAdminDialog(rowMessage.getWriter());

                        return false;
                    }
                });
            }

            // StringUtil.isAudioURL chooses the path. Audio is resolved to a local URI by
            // CMFileCache and played. Any other message opens with ACTION_VIEW, which throws if no
            // application handles it, because that branch has no try.
            if (OTHER_AUDIO_PLAY_ONCLICK == null) {
                otherAudioPlayImageView.setOnClickListener(OTHER_AUDIO_PLAY_ONCLICK = new View.OnClickListener() {
                    public void onClick(View v) {
                        final ChatMessageBean chatMessage = rowMessage;
                        boolean isURL = StringUtil.isAudioURL(chatMessage.getMsg());
                        if (isURL) {
                            try {
                                CMFileCache filecache = new CMFileCache(context);
                                filecache.getFile(chatMessage.getMsg(), new CMFileCacheListener() {
                                    // Each tap creates a new cache listener and therefore a new
                                    // player. The field exists so the completion callback can
                                    // release the same instance.
                                    private MediaPlayer mMediaPlayer;

                                    @Override
                                    public void onDidFinishFindingPath(Uri path) {
                                        try {
                                            // MediaPlayer.create returns a prepared player at 0.8
                                            // volume on both channels. It is started before the
                                            // completion listener is set, and on completion it is
                                            // released and the play icon restored. Exceptions in
                                            // this callback are absorbed silently.
                                            mMediaPlayer = MediaPlayer.create(context, path);
                                            mMediaPlayer.setVolume(0.8f, 0.8f);
                                            mMediaPlayer.start();
                                            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                public void onCompletion(MediaPlayer mp) {
                                                    mMediaPlayer.release();
                                                    holder.otherAudioPlayImageView.setImageResource(R.drawable.chat_audio_play_normal_seclector);
                                                }
                                            });
                                        } catch (Exception e) {

                                        }

                                    }
                                });
                                // Set right after the file is requested, so the icon changes
                                // before playback begins. The completion callback sets it back.
                                holder.otherAudioPlayImageView.setImageResource(R.drawable.stop_voice);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            // The body is used as a URI directly, so a non-audio message is handed
                            // to whatever application claims it.
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(chatMessage.getMsg()));
                            context.startActivity(in);
                        }
                    }
                });
            }
        }

        /**
         * The message body is the image URL. The row shows it, and the dialog's Open button passes
         * it to ChatViewImageActivity.
         */
        private void handleMsg_ITEM_CHAT_SMS_OTHER_IMAGE(final ChatMessageBean chatMessage) {

            timeOtherImageTextView.setText(StringUtil.convert24to12(chatMessage.getTime()));

            // Same like-label rule as on text rows.
            if (chatMessage.getMsgID() == null || chatMessage.getMsgID().equalsIgnoreCase("null") || chatMessage.getMsgID().equalsIgnoreCase("") || chatMessage.getMsgID().equalsIgnoreCase("0") || chatRoomActivity == null) {
                likeOtherImageTextView.setVisibility(View.GONE);
            } else {
                if (chatMessage.getLikeCount() == null || chatMessage.getLikeCount().equalsIgnoreCase("null") || chatMessage.getLikeCount().equalsIgnoreCase("") || chatMessage.getLikeCount().equals("0")) {
                    likeOtherImageTextView.setText("LIKE" + "(" + "0" + ")");
                    likeOtherImageTextView.setTextColor(Color.parseColor("#494C53"));
                } else {
                    likeOtherImageTextView.setText("LIKE" + "(" + chatMessage.getLikeCount() + ")");
                    likeOtherImageTextView.setTextColor(Color.parseColor("#01BB29"));
                }
            }

            imageNormalLoader.displayImage(chatMessage.getPhotoLink(), personOtherImageImageView, options);
            // The photo loads straight from getMsg with the default options and placeholder.
            imageNormalLoader.displayImage(chatMessage.getMsg(), otherImageImageView, options);

            // The same like flow as on text rows, reading rowMessage when tapped. In this copy the
            // catch block is empty, so nothing is printed when the background step fails.
            if (OTHER_IMAGE_LIKE_ONCLICK == null) {
                likeOtherImageTextView.setOnClickListener(OTHER_IMAGE_LIKE_ONCLICK = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final ChatMessageBean chatMessage = rowMessage;
                        Utils.showLoadingDialog(context);
                        final Handler mHandler = new Handler();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String fbid = GlobalVariable.getPrefData("FB_ID_KEY", context);
                                    String fbName = GlobalVariable.getPrefData("FB_NAME_KEY", context);

                                    final String _json = ServerHandler.loadLike(likeURL, chatMessage, fbid, fbName);

                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            Utils.hideLoadingDialog(context);
                                            if (_json.equalsIgnoreCase("LIKE_UPDATE_OK" + "\n")) {
                                                int num = 1;
                                                if (!chatMessage.getLikeCount().equalsIgnoreCase("") && !chatMessage.getLikeCount().equalsIgnoreCase("null")) {
                                                    num += Integer.parseInt(chatMessage.getLikeCount());
                                                }
                                                chatMessage.setLikeCount(Integer.toString(num));
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            }
                        }).start();
                    }
                });
            }

            // Avatar tap and long press both act on rowMessage, just as on YouTube and audio rows.
            if (OTHER_IMAGE_PERSON_ONCLICK == null) {
                personOtherImageImageView.setOnClickListener(OTHER_IMAGE_PERSON_ONCLICK = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.checkFriend(rowMessage);
                    }
                });
            }

            if (OTHER_IMAGE_PERSON_ONLONGCLICK == null) {
                personOtherImageImageView.setOnLongClickListener(OTHER_IMAGE_PERSON_ONLONGCLICK = new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {

                        adapter.openAdminDialog(rowMessage.getWriter());

                        return false;
                    }
                });
            }

            // The image tap always opens a dialog. Only the Like button is hidden without a usable
            // ID or outside a room.
            if (OTHER_IMAGE_IMAGE_ONCLICK == null) {
                otherImageImageView.setOnClickListener(OTHER_IMAGE_IMAGE_ONCLICK = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final ChatMessageBean chatMessage = rowMessage;

                        final Dialog dialog = new Dialog(context, R.style.ThemeDialogCustom);
                        dialog.setCancelable(true);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_image_press);
                        Button btnOpen = (Button) dialog.findViewById(R.id.btnOpen);
                        Button btnLike = (Button) dialog.findViewById(R.id.btnLike);

                        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
                        if (chatMessage.getMsgID() == null || chatMessage.getMsgID().equalsIgnoreCase("null") || chatMessage.getMsgID().equalsIgnoreCase("") || chatMessage.getMsgID().equalsIgnoreCase("0") || chatRoomActivity == null) {
                            btnLike.setVisibility(View.GONE);
                        }
                        btnOpen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The URL is passed as the url extra so the viewer loads the same
                                // address the row shows.
                                Intent ii = new Intent(context, ChatViewImageActivity.class);
                                ii.putExtra("url", chatMessage.getMsg());
                                context.startActivity(ii);
                                dialog.dismiss();
                            }
                        });

                        btnLike.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GlobalVariable.likeMsgID = chatMessage.getMsgID();
                                Intent in = new Intent(context, ChatLikerActivity.class);
                                context.startActivity(in);
                                dialog.dismiss();
                            }
                        });

                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
            }
        }

        /**
         * Binds an incoming call request with Accept and Deny buttons. It takes the position
         * because both buttons are tagged with it, and their listeners answer by sending a new
         * JSON message through chatActivity.
         */
        private void handleMsg_ITEM_CHAT_SMS_OTHER_RECEIVE_CALL_REQUEST(final int position) {

            // Fetched again by position, although populate already holds the same message as
            // rowMessage.
            final ChatMessageBean chatMessage = FeedChatParser.getInstance().getChatMessageBeanList().get(position);

            timeOtherRequestTextView.setText(StringUtil.convert24to12(chatMessage.getTime()));

            imageNormalLoader.displayImage(chatMessage.getPhotoLink(), personOtherRequestImageView, optionsRounded);

            try {
                // CALL_REQ, WAY, TIME and TOPIC are all required. The first missing key jumps to
                // the catch, which skips both the button state and the labels, so they keep the
                // values from the previous bind.
                JSONObject mobject = new JSONObject(chatMessage.getMsg());
                otherRequestCall_REQ = mobject.getString("CALL_REQ");
                otherRequestWay = mobject.getString("WAY");
                otherRequestTime = mobject.getString("TIME");
                otherRequestTopic = mobject.getString("TOPIC");
                otherRequestTime = mobject.getString("TIME");


                // A request already answered, meaning extra_msg1 is ACCEPT or DENY, gets both
                // buttons disabled. Otherwise both are enabled and tagged with the list index.
                // extra_msg1 must be non-null here.
                if (chatMessage.getExtra_msg1().equals("ACCEPT") || chatMessage.getExtra_msg1().equals("DENY")) {
                    otherRequestAccept.setEnabled(false);
                    otherRequestDeny.setEnabled(false);
                } else {
                    otherRequestAccept.setEnabled(true);
                    otherRequestDeny.setEnabled(true);

                    otherRequestAccept.setTag(position);
                    otherRequestDeny.setTag(position);
                }

                // The name comes from the bean's writer alias. The other four labels come from the
                // parsed body.
                otherRequestNameTextView.setText("Name : " + chatMessage.getWriter_alias());
                otherRequestNickNameTextView.setText("Topic : " + otherRequestTopic);
                otherRequestMobileTextView.setText("Mobile : " + otherRequestWay);
                otherRequestTimeTextView.setText("Time : " + otherRequestTime);
                otherRequestOTPTextView.setText("OTP Number : " + otherRequestCall_REQ);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A long press opens the stamp dialog for rowMessage's writer. This avatar has no
            // click listener.
            if (OTHER_REQUEST_PERSON_IMAGE_ONLONGCLICK == null) {
                personOtherRequestImageView.setOnLongClickListener(OTHER_REQUEST_PERSON_IMAGE_ONLONGCLICK = new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {

                        adapter.openAdminDialog(rowMessage.getWriter());

                        return false;
                    }
                });
            }

            // Accept reads the message again at the tagged index and answers with a new JSON
            // message. Any exception along the way, including a bad tag, is printed.
            if (OTHER_REQUEST_ACCEPT_ONCLICK == null) {
                otherRequestAccept.setOnClickListener(OTHER_REQUEST_ACCEPT_ONCLICK = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The index is valid only while the list order matches the last bind.
                            // The buttons of an answered request are disabled, so those rows
                            // cannot be answered twice through this view.
                            ChatMessageBean chatMessageBean = FeedChatParser.getInstance().getChatMessageBeanList().get((Integer) view.getTag());
                            JSONObject msg = null;
                            msg = new JSONObject(chatMessageBean.getMsg());
                            String mCall_requet = msg.getString("CALL_REQ");
                            String mCall_request_topic = msg.getString("TOPIC");
                            String mCall_request_time = msg.getString("TIME");

                            JSONObject mGenerateOTPMsg = new JSONObject();
                            // CALL_ACCEPT carries the request's CALL_REQ value. TOPIC and TIME are
                            // copied, and WAY is set to a fixed value instead of one taken from
                            // the request.
                            mGenerateOTPMsg.put("CALL_ACCEPT", mCall_requet);

                            //TODO give a way by requesting
                            mGenerateOTPMsg.put("WAY", "0800000000");
                            mGenerateOTPMsg.put("TOPIC", mCall_request_topic);
                            mGenerateOTPMsg.put("TIME", mCall_request_time);

                            // The bean is marked in memory before sending, so a rebind disables
                            // both buttons. updateMessagePress then stores the same mark under the
                            // message ID.
                            chatMessageBean.setExtra_msg1("ACCEPT");

                            //send accept message
                            chatActivity.sumitMessage(mGenerateOTPMsg.toString());
                            chatActivity.updateMessagePress(chatMessageBean.getMsgID(), "ACCEPT");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
            }

            // Deny builds the same answer as Accept, with CALL_DENY as the key and DENY as the
            // mark. Only JSONException is caught here, and it is absorbed without printing.
            if (OTHER_REQUEST_DENY_ONCLICK == null) {
                otherRequestDeny.setOnClickListener(OTHER_REQUEST_DENY_ONCLICK = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            ChatMessageBean chatMessageBean = FeedChatParser.getInstance().getChatMessageBeanList().get((Integer) view.getTag());
                            JSONObject msg = null;
                            msg = new JSONObject(chatMessageBean.getMsg());
                            String mCall_request_deny = msg.getString("CALL_REQ");
                            String mCall_request_deny_topic = msg.getString("TOPIC");
                            String mCall_request_deny_time = msg.getString("TIME");


                            JSONObject mGenerateOTPMsg = new JSONObject();
                            // CALL_DENY carries the request's CALL_REQ value, so the other side
                            // can match the answer to its request.
                            mGenerateOTPMsg.put("CALL_DENY", mCall_request_deny);
                            //TODO give a way by requesting
                            mGenerateOTPMsg.put("WAY", "0800000000");
                            mGenerateOTPMsg.put("TOPIC", mCall_request_deny_topic);
                            mGenerateOTPMsg.put("TIME", mCall_request_deny_time);

                            chatMessageBean.setExtra_msg1("DENY");

                            //send deny message
                            chatActivity.sumitMessage(mGenerateOTPMsg.toString());
                            chatActivity.updateMessagePress(chatMessageBean.getMsgID(), "DENY");

                        } catch (JSONException e) {
                        }
                    }
                });
            }
        }

        /**
         * Binds only the converted time. No part of the request body is shown on this row type.
         */
        private void handleMsg_ITEM_CHAT_SMS_MINE_CALL_REQUEST(ChatMessageBean chatMessage) {
            timeMineRequestTextView.setText(StringUtil.convert24to12(chatMessage.getTime()));
        }

        /**
         * The message body is the sticker URL. ChatImageDownloader displays it with NO_IMAGE as
         * the fallback, keyed by the ID taken from the URL and by the sticker path type.
         */
        private void handleMsg_ITEM_CHAT_SMS_OTHER_STICKER(final ChatMessageBean chatMessage) {

            timeOtherStickerTextView.setText(StringUtil.convert24to12(chatMessage.getTime()));

            if (chatMessage.getMsgID() == null || chatMessage.getMsgID().equalsIgnoreCase("null") || chatMessage.getMsgID().equalsIgnoreCase("") || chatMessage.getMsgID().equalsIgnoreCase("0") || chatRoomActivity == null) {
                likeOtherStickerTextView.setVisibility(View.GONE);
            } else {
                if (chatMessage.getLikeCount() == null || chatMessage.getLikeCount().equalsIgnoreCase("null") || chatMessage.getLikeCount().equalsIgnoreCase("") || chatMessage.getLikeCount().equals("0")) {
                    likeOtherStickerTextView.setText("LIKE" + "(" + "0" + ")");
                    likeOtherStickerTextView.setTextColor(Color.parseColor("#494C53"));
                } else {
                    likeOtherStickerTextView.setText("LIKE" + "(" + chatMessage.getLikeCount() + ")");
                    likeOtherStickerTextView.setTextColor(Color.parseColor("#01BB29"));
                }
            }

            imageNormalLoader.displayImage(chatMessage.getPhotoLink(), personOtherStickerImageView, options);

            // the sticker ID is the second-to-last segment of the sticker URL
            String msg = chatMessage.getMsg();
            // Example: a URL ending in /12/a.png splits so that the second-to-last segment is 12.
            // The message needs at least one slash, otherwise the index is -1.
            String[] segments = msg.split("/");
            String stickerID = segments[segments.length - 2];
            // The last two arguments are a fixed 0 and the sticker path type. Both sticker
            // routines pass the same pair.
            imageLoader.DisplayImage(msg, otherStickerImageView, GlobalVariable.NO_IMAGE, stickerID, "0", GlobalVariable.TYPE_STICKER_PATH);
            // A sticker tap does nothing without a usable ID or outside a room. Otherwise the
            // image dialog opens with Open hidden, leaving only Like and Cancel.
            if (OTHER_STICKER_IMAGE_ONCLICK == null) {
                otherStickerImageView.setOnClickListener(OTHER_STICKER_IMAGE_ONCLICK = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ChatMessageBean chatMessage = rowMessage;

                        if (chatMessage.getMsgID() == null || chatMessage.getMsgID().equalsIgnoreCase("null") || chatMessage.getMsgID().equalsIgnoreCase("") || chatMessage.getMsgID().equalsIgnoreCase("0") || chatRoomActivity == null) {
                            // NOP
                        } else {
                            final Dialog dialog = new Dialog(context, R.style.ThemeDialogCustom);
                            dialog.setCancelable(true);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_image_press);
                            Button btnOpen = (Button) dialog.findViewById(R.id.btnOpen);
                            Button btnLike = (Button) dialog.findViewById(R.id.btnLike);

                            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
                            btnOpen.setVisibility(View.GONE);

                            btnLike.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    GlobalVariable.likeMsgID = chatMessage.getMsgID();
                                    Intent in = new Intent(context, ChatLikerActivity.class);
                                    context.startActivity(in);
                                    dialog.dismiss();
                                }
                            });

                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();

                        }

                    }
                });
            }

            // The avatar tap runs checkFriend for rowMessage, which does nothing outside a room.
            if (OTHER_STICKER_PERSON_IMAGE_ONCLICK == null) {
                personOtherStickerImageView.setOnClickListener(OTHER_STICKER_PERSON_IMAGE_ONCLICK = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.checkFriend(rowMessage);
                    }
                });
            }

            // A long press opens the stamp dialog for rowMessage's writer. Returning false lets
            // the following click run as well.
            if (OTHER_STICKER_PERSON_IMAGE_ONLONGCLICK == null) {
                personOtherStickerImageView.setOnLongClickListener(OTHER_STICKER_PERSON_IMAGE_ONLONGCLICK = new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {

                        adapter.openAdminDialog(rowMessage.getWriter());

                        return false;
                    }
                });
            }
        }

        /**
         * Binds one of the user's own text messages: read indicator, time, like label, text and a
         * tap dialog. There is no avatar and no alias handling, and the tap listener reads
         * rowMessage and the displayed text.
         */
        private void handleMsg_ITEM_CHAT_SMS_MINE_MESSAGE(final ChatMessageBean chatMessage) {

            // Read it
            try {
                // Compares the message's original timestamp with the other party's last-read time
                // stored under readit_by_ plus their ID. Example: read at 10:05 and sent at 10:00
                // shows the label; sent at 10:10 hides it; equal times count as read. If either
                // step throws, the label is hidden.
                Date msgTime = CMCommonUtil.getDateFromString(chatMessage.getTimeOrg());
                Date lastReadit = CMCommonUtil.getDateFromString(GlobalVariable.getPrefData("readit_by_" + ChatAdapter.mFBUserID, context));

                if (lastReadit.before(msgTime)) {
                    readItTextView.setVisibility(View.GONE);
                } else {
                    readItTextView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // The nested try covers the case where the label is missing from the layout, so a
                // failed lookup cannot break the rest of the bind.
                try {
                    readItTextView.setVisibility(View.GONE);
                } catch (Exception e1) {
                }
            }

            // If the time cannot be converted, the label keeps its previous text and the bind goes
            // on.
            try {
                timeMineMessageTextView.setText(StringUtil.convert24to12(chatMessage.getTime()));
            } catch (Exception e) {
            }

            // Same like-label rule as on other-party rows.
            if (chatMessage.getMsgID() == null || chatMessage.getMsgID().equalsIgnoreCase("null") || chatMessage.getMsgID().equalsIgnoreCase("") || chatMessage.getMsgID().equalsIgnoreCase("0") || chatRoomActivity == null) {
                likeMineMessageTextView.setVisibility(View.GONE);
            } else {
                if (chatMessage.getLikeCount() == null || chatMessage.getLikeCount().equalsIgnoreCase("null") || chatMessage.getLikeCount().equalsIgnoreCase("") || chatMessage.getLikeCount().equals("0")) {
                    likeMineMessageTextView.setText("LIKE" + "(" + "0" + ")");
                    likeMineMessageTextView.setTextColor(Color.parseColor("#494C53"));
                } else {
                    likeMineMessageTextView.setText("LIKE" + "(" + chatMessage.getLikeCount() + ")");
                    likeMineMessageTextView.setTextColor(Color.parseColor("#01BB29"));
                }
            }

            // Same like flow as on text rows, reading rowMessage when tapped.
            if (MINE_MESSAGE_LIKE_ONCLICK == null) {
                likeMineMessageTextView.setOnClickListener(MINE_MESSAGE_LIKE_ONCLICK = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final ChatMessageBean chatMessage = rowMessage;
                        Utils.showLoadingDialog(context);
                        final Handler mHandler = new Handler();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String fbid = GlobalVariable.getPrefData("FB_ID_KEY", context);
                                    String fbName = GlobalVariable.getPrefData("FB_NAME_KEY", context);

                                    final String _json = ServerHandler.loadLike(likeURL, chatMessage, fbid, fbName);

                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            Utils.hideLoadingDialog(context);
                                            if (_json.equalsIgnoreCase("LIKE_UPDATE_OK" + "\n")) {
                                                int num = 1;
                                                if (!chatMessage.getLikeCount().equalsIgnoreCase("") && !chatMessage.getLikeCount().equalsIgnoreCase("null")) {
                                                    num += Integer.parseInt(chatMessage.getLikeCount());
                                                }
                                                chatMessage.setLikeCount(Integer.toString(num));
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });

            }

            // Only a message that is itself a valid URL is underlined. A URL inside longer text
            // still shows as plain text, although the tap listener finds it and offers OPEN.
            boolean isLink = URLUtil.isValidUrl(chatMessage.getMsg());
            if (isLink) {
                mineMessageTextView.setText(Html.fromHtml("<font color='black'>" + "<u>" + TextUtils.htmlEncode(chatMessage.getMsg().replace("<HEADLINE>", "")) + "</u>" + "</font>"));
            } else {
                // The headline marker is handled only for non-URL messages. A URL message has the
                // marker stripped but is not colored.
                if (chatMessage.getMsg().contains("<HEADLINE>")) {
                    mineMessageTextView.setText(Html.fromHtml("<font color='#EB1C23'>" + TextUtils.htmlEncode(chatMessage.getMsg().replace("<HEADLINE>", "")) + "</font>"));
                } else {
                    mineMessageTextView.setText(chatMessage.getMsg());
                }
            }

            // Messages with URLs follow the same path as other-party links: without a usable ID or
            // outside a room the first URL opens directly, otherwise a dialog offers OPEN and
            // LIKE. Plain messages get copy, speak and like. Compared with the other-party dialog,
            // there is no copy-name button.
            if (MINE_MESSAGE_TEXT_ONCLICK == null) {
                mineMessageTextView.setOnClickListener(MINE_MESSAGE_TEXT_ONCLICK = new View.OnClickListener() {
                    public void onClick(View v) {
                        final ChatMessageBean chatMessage = rowMessage;
                        // Copy and speak use this local string, captured at tap time, rather than
                        // the static oMessage.
                        final String mMessage = holder.mineMessageTextView.getText().toString();

                        final ArrayList<String> temp = StringUtil.extractUrls(chatMessage.getMsg());

                        // Because URLs are extracted from the raw body, a message containing a
                        // link opens the link path even when the row showed it as plain text.
                        if (temp != null && temp.size() > 0) {
                            if (chatMessage.getMsgID() == null || chatMessage.getMsgID().equalsIgnoreCase("null") || chatMessage.getMsgID().equalsIgnoreCase("") || chatMessage.getMsgID().equalsIgnoreCase("0") || chatRoomActivity == null) {
                                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(temp.get(0)));
                                context.startActivity(in);
                            } else {
                                final Dialog dialog = new Dialog(context, R.style.ThemeDialogCustom);
                                dialog.setCancelable(true);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_message_press);
                                Button btnCopy = (Button) dialog.findViewById(R.id.btnCopy);
                                Button btnSpeak = (Button) dialog.findViewById(R.id.btnSpeak);
                                Button btnLike = (Button) dialog.findViewById(R.id.btnLike);
                                Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

                                btnSpeak.setText("OPEN");
                                btnLike.setText("LIKE");
                                btnCopy.setVisibility(View.GONE);

                                btnLike.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        GlobalVariable.likeMsgID = chatMessage.getMsgID();
                                        Intent in = new Intent(context, ChatLikerActivity.class);
                                        context.startActivity(in);
                                        dialog.dismiss();
                                    }
                                });

                                btnSpeak.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View view) {
                                        String temp2 = StringUtil.extractUrls(chatMessage.getMsg()).get(0);
                                        if (temp2.contains("youtube")) {
                                            String str = temp2.substring(temp2.indexOf("v=") + 2);
                                            Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(context, str, false, false);
                                            context.startActivity(intent);
                                        } else {
                                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(temp2));
                                            context.startActivity(in);
                                        }
                                    }
                                });

                                btnCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                        } else {
                            // The plain-text dialog. Like is hidden under the same ID and room
                            // test as the like label.
                            final Dialog dialog = new Dialog(context, R.style.ThemeDialogCustom);
                            dialog.setCancelable(true);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_message_press);
                            Button btnCopy = (Button) dialog.findViewById(R.id.btnCopy);
                            Button btnSpeak = (Button) dialog.findViewById(R.id.btnSpeak);
                            Button btnLike = (Button) dialog.findViewById(R.id.btnLike);
                            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

                            btnLike.setText("LIKE");
                            if (chatMessage.getMsgID() == null || chatMessage.getMsgID().equalsIgnoreCase("null") || chatMessage.getMsgID().equalsIgnoreCase("") || chatMessage.getMsgID().equalsIgnoreCase("0") || chatRoomActivity == null) {
                                btnLike.setVisibility(View.GONE);
                            }

                            btnLike.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    GlobalVariable.likeMsgID = chatMessage.getMsgID();
                                    Intent in = new Intent(context, ChatLikerActivity.class);
                                    context.startActivity(in);
                                    dialog.dismiss();
                                }
                            });

                            btnCopy.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    clipboard.setText(mMessage);
                                    Toast.makeText(context, "Copied", Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                }
                            });

                            btnSpeak.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    adapter.callTTS(mMessage);
                                    dialog.dismiss();
                                }
                            });

                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }
                });
            }
        }

        /**
         * Works like the other-party YouTube row without an avatar: video-ID thumbnail, like label
         * and like listener, and a dialog opened by tapping anywhere on the row.
         */
        private void handleMsg_ITEM_CHAT_SMS_MINE_YOUTUBE(final ChatMessageBean chatMessage) {
            timeMineYoutubeTextView.setText(StringUtil.convert24to12(chatMessage.getTime()));

            if (chatMessage.getMsgID() == null || chatMessage.getMsgID().equalsIgnoreCase("null") || chatMessage.getMsgID().equalsIgnoreCase("") || chatMessage.getMsgID().equalsIgnoreCase("0") || chatRoomActivity == null) {
                likeMineYoutubeTextView.setVisibility(View.GONE);
            } else {
                if (chatMessage.getLikeCount() == null || chatMessage.getLikeCount().equalsIgnoreCase("null") || chatMessage.getLikeCount().equalsIgnoreCase("") || chatMessage.getLikeCount().equals("0")) {
                    likeMineYoutubeTextView.setText("LIKE" + "(" + "0" + ")");
                    likeMineYoutubeTextView.setTextColor(Color.parseColor("#494C53"));
                } else {
                    likeMineYoutubeTextView.setText("LIKE" + "(" + chatMessage.getLikeCount() + ")");
                    likeMineYoutubeTextView.setTextColor(Color.parseColor("#01BB29"));
                }
            }

            // Same like flow as on text rows, reading rowMessage when tapped.
            if (MINE_YOUTUBE_LIKE_ONCLICK == null) {
                likeMineYoutubeTextView.setOnClickListener(MINE_YOUTUBE_LIKE_ONCLICK = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ChatMessageBean chatMessage = rowMessage;
                        Utils.showLoadingDialog(context);
                        final Handler mHandler = new Handler();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String fbid = GlobalVariable.getPrefData("FB_ID_KEY", context);
                                    String fbName = GlobalVariable.getPrefData("FB_NAME_KEY", context);

                                    final String _json = ServerHandler.loadLike(likeURL, chatMessage, fbid, fbName);

                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            Utils.hideLoadingDialog(context);
                                            if (_json.equalsIgnoreCase("LIKE_UPDATE_OK" + "\n")) {
                                                int num = 1;
                                                if (!chatMessage.getLikeCount().equalsIgnoreCase("") && !chatMessage.getLikeCount().equalsIgnoreCase("null")) {
                                                    num += Integer.parseInt(chatMessage.getLikeCount());
                                                }
                                                chatMessage.setLikeCount(Integer.toString(num));
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });
            }

            // Built the same way as on the other-party YouTube row: the message body is the
            // video-ID path segment.
            String url = "http://img.youtube.com/vi/" + chatMessage.getMsg() + "/default.jpg";
            imageNormalLoader.displayImage(url, mineYoutubeImageView, options);

            // Set on the row view itself, so a tap anywhere on the row opens the dialog. Open
            // plays getMsg as a video ID.
            if (MINE_YOUTUBE_CONVERT_ONCLICK == null) {
                convertView.setOnClickListener(MINE_YOUTUBE_CONVERT_ONCLICK = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final ChatMessageBean chatMessage = rowMessage;

                        final Dialog dialog = new Dialog(context, R.style.ThemeDialogCustom);
                        dialog.setCancelable(true);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_image_press);
                        Button btnOpen = (Button) dialog.findViewById(R.id.btnOpen);
                        Button btnLike = (Button) dialog.findViewById(R.id.btnLike);
                        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
                        if (chatMessage.getMsgID() == null || chatMessage.getMsgID().equalsIgnoreCase("null") || chatMessage.getMsgID().equalsIgnoreCase("") || chatMessage.getMsgID().equalsIgnoreCase("0") || chatRoomActivity == null) {
                            btnLike.setVisibility(View.GONE);
                        }
                        btnOpen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(context, chatMessage.getMsg(), false, false);
                                context.startActivity(intent);
                                dialog.dismiss();
                            }
                        });

                        btnLike.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GlobalVariable.likeMsgID = chatMessage.getMsgID();
                                Intent in = new Intent(context, ChatLikerActivity.class);
                                context.startActivity(in);
                                dialog.dismiss();
                            }
                        });

                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
            }
        }

        /**
         * Works like the other-party audio row, except that the URL travels in the play icon's
         * tag, which is refreshed on every bind and read by the listener.
         */
        private void handleMsg_ITEM_CHAT_SMS_MINE_AUDIO(final ChatMessageBean chatMessage) {

            timeMineAudioTextView.setText(StringUtil.convert24to12(chatMessage.getTime()));

            // The tag is the only link between the listener and the current message, so it must be
            // set on every bind before any tap.
            mineAudioPlayImageView.setTag(chatMessage.getMsg());

            if (MINE_AUDIO_PLAY_ONCLICK == null) {
                // Makes the same audio-or-link decision as other-party audio, but on the tag's
                // text.
                mineAudioPlayImageView.setOnClickListener(MINE_AUDIO_PLAY_ONCLICK = new View.OnClickListener() {
                    public void onClick(View v) {
                        boolean isURL = StringUtil.isAudioURL(v.getTag().toString());
                        if (isURL) {
                            try {
                                final CMFileCache filecache = new CMFileCache(context);
                                filecache.getFile(v.getTag().toString(), new CMFileCacheListener() {
                                    private MediaPlayer mMediaPlayer;

                                    @Override
                                    public void onDidFinishFindingPath(Uri path) {
                                        try {
                                            mMediaPlayer = MediaPlayer.create(context, path);
                                            mMediaPlayer.setVolume(0.8f, 0.8f);
                                            mMediaPlayer.start();
                                            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                public void onCompletion(MediaPlayer mp) {
                                                    mMediaPlayer.release();
                                                    holder.mineAudioPlayImageView.setImageResource(R.drawable.chat_audio_play_normal_seclector);
                                                }
                                            });
                                        } catch (Exception e) {

                                        }
                                    }
                                });
                                // Swapped to the stop icon as soon as the file is requested. The
                                // completion callback restores the play selector.
                                holder.mineAudioPlayImageView.setImageResource(R.drawable.stop_voice);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(v.getTag().toString()));
                            context.startActivity(in);
                        }
                    }
                });
            }

        }

        /**
         * The message body is the image URL, shown with no avatar. A tap opens the same Open, Like
         * and Cancel dialog as other-party photos.
         */
        private void handleMsg_ITEM_CHAT_SMS_MINE_IMAGE(final ChatMessageBean chatMessage) {

            timeMineImageTextView.setText(StringUtil.convert24to12(chatMessage.getTime()));

            if (chatMessage.getMsgID() == null || chatMessage.getMsgID().equalsIgnoreCase("null") || chatMessage.getMsgID().equalsIgnoreCase("") || chatMessage.getMsgID().equalsIgnoreCase("0") || chatRoomActivity == null) {
                likeMineImageTextView.setVisibility(View.GONE);
            } else {
                if (chatMessage.getLikeCount() == null || chatMessage.getLikeCount().equalsIgnoreCase("null") || chatMessage.getLikeCount().equalsIgnoreCase("") || chatMessage.getLikeCount().equals("0")) {
                    likeMineImageTextView.setText("LIKE" + "(" + "0" + ")");
                    likeMineImageTextView.setTextColor(Color.parseColor("#494C53"));
                } else {
                    likeMineImageTextView.setText("LIKE" + "(" + chatMessage.getLikeCount() + ")");
                    likeMineImageTextView.setTextColor(Color.parseColor("#01BB29"));
                }
            }

            // The photo loads straight from getMsg with the default options.
            imageNormalLoader.displayImage(chatMessage.getMsg(), mineImageImageView, options);

            // Same like flow as on text rows, reading rowMessage when tapped.
            if (MINE_IMAGE_LIKE_ONCLICK == null) {
                likeMineImageTextView.setOnClickListener(MINE_IMAGE_LIKE_ONCLICK = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ChatMessageBean chatMessage = rowMessage;
                        Utils.showLoadingDialog(context);
                        final Handler mHandler = new Handler();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String fbid = GlobalVariable.getPrefData("FB_ID_KEY", context);
                                    String fbName = GlobalVariable.getPrefData("FB_NAME_KEY", context);

                                    final String _json = ServerHandler.loadLike(likeURL, chatMessage, fbid, fbName);

                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            Utils.hideLoadingDialog(context);
                                            if (_json.equalsIgnoreCase("LIKE_UPDATE_OK" + "\n")) {
                                                int num = 1;
                                                if (!chatMessage.getLikeCount().equalsIgnoreCase("") && !chatMessage.getLikeCount().equalsIgnoreCase("null")) {
                                                    num += Integer.parseInt(chatMessage.getLikeCount());
                                                }
                                                chatMessage.setLikeCount(Integer.toString(num));
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });
            }

            // The dialog's Open button sends the URL to ChatViewImageActivity as the url extra.
            // Like is hidden without a usable ID or outside a room.
            if (MINE_IMAGE_IMAGE_ONCLICK == null) {
                mineImageImageView.setOnClickListener(MINE_IMAGE_IMAGE_ONCLICK = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final ChatMessageBean chatMessage = rowMessage;

                        final Dialog dialog = new Dialog(context, R.style.ThemeDialogCustom);
                        dialog.setCancelable(true);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_image_press);
                        Button btnOpen = (Button) dialog.findViewById(R.id.btnOpen);
                        Button btnLike = (Button) dialog.findViewById(R.id.btnLike);

                        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
                        if (chatMessage.getMsgID() == null || chatMessage.getMsgID().equalsIgnoreCase("null") || chatMessage.getMsgID().equalsIgnoreCase("") || chatMessage.getMsgID().equalsIgnoreCase("0") || chatRoomActivity == null) {
                            btnLike.setVisibility(View.GONE);
                        }
                        btnOpen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent ii = new Intent(context, ChatViewImageActivity.class);
                                ii.putExtra("url", chatMessage.getMsg());
                                context.startActivity(ii);
                                dialog.dismiss();
                            }
                        });

                        btnLike.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GlobalVariable.likeMsgID = chatMessage.getMsgID();
                                Intent in = new Intent(context, ChatLikerActivity.class);
                                context.startActivity(in);
                                dialog.dismiss();
                            }
                        });

                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
            }

        }

        /**
         * The user's own sticker: time, like label, sticker image and a tap that opens a Like-only
         * dialog. It matches the other-party sticker row apart from the avatar.
         */
        private void handleMsg_ITEM_CHAT_SMS_MINE_STICKER(final ChatMessageBean chatMessage) {

            timeMineStickerTextView.setText(StringUtil.convert24to12(chatMessage.getTime()));

            if (chatMessage.getMsgID() == null || chatMessage.getMsgID().equalsIgnoreCase("null") || chatMessage.getMsgID().equalsIgnoreCase("") || chatMessage.getMsgID().equalsIgnoreCase("0") || chatRoomActivity == null) {
                likeMineStickerTextView.setVisibility(View.GONE);
            } else {
                if (chatMessage.getLikeCount() == null || chatMessage.getLikeCount().equalsIgnoreCase("null") || chatMessage.getLikeCount().equalsIgnoreCase("") || chatMessage.getLikeCount().equals("0")) {
                    likeMineStickerTextView.setText("LIKE" + "(" + "0" + ")");
                    likeMineStickerTextView.setTextColor(Color.parseColor("#494C53"));
                } else {
                    likeMineStickerTextView.setText("LIKE" + "(" + chatMessage.getLikeCount() + ")");
                    likeMineStickerTextView.setTextColor(Color.parseColor("#01BB29"));
                }
            }

            // Same like flow as on text rows, reading rowMessage when tapped.
            if (MINE_STICKER_LIKE_ONCLICK == null) {
                likeMineStickerTextView.setOnClickListener(MINE_STICKER_LIKE_ONCLICK = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final ChatMessageBean chatMessage = rowMessage;
                        Utils.showLoadingDialog(context);
                        final Handler mHandler = new Handler();
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    String fbid = GlobalVariable.getPrefData("FB_ID_KEY", context);
                                    String fbName = GlobalVariable.getPrefData("FB_NAME_KEY", context);

                                    final String _json = ServerHandler.loadLike(likeURL, chatMessage, fbid, fbName);

                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            Utils.hideLoadingDialog(context);
                                            if (_json.equalsIgnoreCase("LIKE_UPDATE_OK" + "\n")) {
                                                int num = 1;
                                                if (!chatMessage.getLikeCount().equalsIgnoreCase("") && !chatMessage.getLikeCount().equalsIgnoreCase("null")) {
                                                    num += Integer.parseInt(chatMessage.getLikeCount());
                                                }
                                                chatMessage.setLikeCount(Integer.toString(num));
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    }
                });

            }

            // the sticker ID is the second-to-last segment of the sticker URL
            String msg = chatMessage.getMsg();
            // Example: a URL ending in /7/x.png gives sticker ID 7. As on the other-party row, the
            // body must contain a slash.
            String[] segments = msg.split("/");
            String stickerID = segments[segments.length - 2];
            imageLoader.DisplayImage(msg, mineStickerImageView, GlobalVariable.NO_IMAGE, stickerID, "0", GlobalVariable.TYPE_STICKER_PATH);

            // Attached once. Each tap decides from rowMessage whether the dialog opens at all.
            if (MINE_STICKER_IMAGE_ONCLICK == null) {
                mineStickerImageView.setOnClickListener(MINE_STICKER_IMAGE_ONCLICK = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ChatMessageBean chatMessage = rowMessage;

                        // Without a usable ID or outside a room a tap does nothing, so stickers in
                        // direct chats have no dialog.
                        if (chatMessage.getMsgID() == null || chatMessage.getMsgID().equalsIgnoreCase("null") || chatMessage.getMsgID().equalsIgnoreCase("") || chatMessage.getMsgID().equalsIgnoreCase("0") || chatRoomActivity == null) {
                            // NOP
                        } else {
                            final Dialog dialog = new Dialog(context, R.style.ThemeDialogCustom);
                            dialog.setCancelable(true);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_image_press);
                            Button btnOpen = (Button) dialog.findViewById(R.id.btnOpen);
                            Button btnLike = (Button) dialog.findViewById(R.id.btnLike);
                            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
                            btnOpen.setVisibility(View.GONE);

                            btnLike.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    GlobalVariable.likeMsgID = chatMessage.getMsgID();
                                    Intent in = new Intent(context, ChatLikerActivity.class);
                                    context.startActivity(in);
                                    dialog.dismiss();
                                }
                            });

                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                        }

                    }
                });
            }
        }

        /**
         * Empty. The holder's views use the per-type listener fields instead of this method.
         */
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Shows the admin dialog for one user ID. Every avatar long-press listener in the holder leads
     * here. Give Stamp calls FeedChatParser.giveStamp with the static activity and that ID, then
     * closes the dialog; Cancel only closes it.
     */
    public void openAdminDialog(final String _fbuserid) {

        final Dialog dialog = new Dialog(context, R.style.ThemeDialogCustom);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_admin_press);

        Button giveStamp = (Button) dialog.findViewById(R.id.giveStamp);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        giveStamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the static mContext rather than context, so it goes to the activity of the
                // newest adapter.
                FeedChatParser.giveStamp(mContext, _fbuserid);
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Fills the room's profile panel for a message's writer after fetching the friend status from
     * the server. The fetch runs on its own thread, and all view work goes back to the UI thread
     * through runOnUiThread.
     */
    public void checkFriend(final ChatMessageBean chatBn) {
        // Outside a room there is no panel to fill, so the method returns before doing anything.
        if (chatRoomActivity == null) {
            return;
        }

        // The bean is stored as FeedChatParser's current message before the fetch, so it is set
        // even if the fetch fails.
        FeedChatParser.getInstance().setChatMessageBean(chatBn);

        // The waiting dialog is closed only inside the UI-thread runnable.
        final ProgressDialog dialog = new ProgressDialog(chatRoomActivity);
        dialog.setMessage("Waiting...");
        dialog.show();
        // Anything the worker throws before posting, including a failed fetch, is absorbed by the
        // outer catch.
        Thread mThread = new Thread() {
            public void run() {
                try {
                    String fbid = GlobalVariable.getPrefData("FB_ID_KEY", chatRoomActivity.getApplicationContext());
                    // The query pairs the stored user ID from FB_ID_KEY with the writer's ID, and
                    // the reply is parsed as JSON.
                    final JSONObject tmpBean = JsonUtil.getJson("https://chat.example/messaging/getFriendStatus.php?" + "fbUserID" + "=" + fbid + "&friendID" + "=" + chatBn.getWriter());
                    chatRoomActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                dialog.dismiss();
                                // The profile picture URL is built from the writer ID on a public
                                // graph endpoint and loaded with old_imageLoader and the default
                                // options.
                                String profileImgUrl = "http://graph.facebook.com/" + chatBn.getWriter() + "/picture?type=normal";
                                old_imageLoader.displayImage(profileImgUrl, chatRoomActivity.dialog_imageView, options);

                                // The frame always shows the beginner level and the number label
                                // always shows the fixed text HC; neither depends on the reply.
                                chatRoomActivity.dialog_frameImageView.setImageResource(R.drawable.level_beginner);
                                chatRoomActivity.dialog_nameTextView.setText(chatBn.getWriter_alias());
                                chatRoomActivity.dialog_numberTextView.setText("HC");

                                // Status mapping: Active shows the friend icon and disables add;
                                // Pending or WaitingForResponse show the request icon and disable
                                // add; any other value enables add. A missing status key throws
                                // JSONException, which is printed after the waiting dialog has
                                // already closed.
                                String status = tmpBean.getString("status");
                                if (status.equals("Active")) {
                                    chatRoomActivity.dialog_add_button.setImageResource(R.drawable.add_button_chat_state);
                                    chatRoomActivity.dialog_add_button.setEnabled(false);
                                } else if (status.equals("Pending") || status.equals("WaitingForResponse")) {
                                    chatRoomActivity.dialog_add_button.setImageResource(R.drawable.add_user_button_request);
                                    chatRoomActivity.dialog_add_button.setEnabled(false);
                                } else {
                                    chatRoomActivity.dialog_add_button.setImageResource(R.drawable.add_button_state);
                                    chatRoomActivity.dialog_add_button.setEnabled(true);
                                }
                                // Shows the panel and disables the list, so the rows behind it
                                // cannot be tapped while the panel is up.
                                chatRoomActivity.dialog_layout.setVisibility(View.VISIBLE);
                                chatRoomActivity.getListView().setEnabled(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        };
        mThread.start();
    }

    /**
     * Passes this adapter as both the offline and the online callback. Their bodies are empty, so
     * the adapter does nothing when speech finishes or falls back to offline.
     */
    private void callTTS(String _text) {
        VoiceTranslator.speakWithCaching(_text, context, this, this);
    }

    /**
     * TextToSpeech init callback. The status is ignored.
     */
    @Override
    public void onInit(int status) {

    }

    /**
     * Offline-speech callback from VoiceTranslator. Empty.
     */
    @Override
    public void onUseTTSOffline() {

    }

    /**
     * Online playback-finished callback from VoiceTranslator. Empty.
     */
    @Override
    public void onOnlineTTSPlayFinished() {

    }

    /**
     * Adapter-level click callback. Empty, as every row uses its holder's own listeners.
     */
    @Override
    public void onClick(View v) {

    }
}

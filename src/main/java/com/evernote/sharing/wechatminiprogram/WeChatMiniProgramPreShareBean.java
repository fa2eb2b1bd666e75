package com.evernote.sharing.wechatminiprogram;

/**
 * The service's answer to a mini-program pre-share request (parsed with Gson). content.status 6
 * means the share card is still being made (poll again), 1 means it is ready; message/enMessage
 * are the texts to show otherwise (Chinese and English).
 */
public class WeChatMiniProgramPreShareBean {

    public Content content;

    public static class Content {
        public int status;
        /** Picture of the share card; empty for the default thumbnail. */
        public String sharePic;
        public String webPageUrl;
        public int miniProgramType;
        public String miniAppId;
        public String sharePath;
        public String title;
        public String description;
        public String message;
        public String enMessage;
    }
}

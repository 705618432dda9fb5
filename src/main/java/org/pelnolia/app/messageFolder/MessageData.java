/*
 * Holds one row of the message folder list, either a header with an id and send date or a fetched
 * message bean with a checked flag.
 */
package org.pelnolia.app.messageFolder;

import org.pelnolia.app.network.api.message.MessageQueryTask;

public class MessageData {
    private String id;
    private String sendDate;
    /**
     * Boxed Boolean: only the bean constructor sets it to false, so header rows return null from
     * getCheck.
     */
    private Boolean isCheck;
    private MessageQueryTask.Result.DataBean dataBean;

    /**
     * The header text is stored as the id; the bean and check flag stay null.
     */
    public MessageData(String header, String sendDate) {
        this.id = header;
        this.sendDate = sendDate;
    }

    public MessageData(MessageQueryTask.Result.DataBean dataBean) {
        this.isCheck = false;
        this.dataBean = dataBean;
    }

    public Boolean getCheck() {
        return isCheck;
    }

    public void setCheck(Boolean check) {
        isCheck = check;
    }

    public MessageQueryTask.Result.DataBean getDataBean() {
        return dataBean;
    }

    public void setDataBean(MessageQueryTask.Result.DataBean dataBean) {
        this.dataBean = dataBean;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }
}

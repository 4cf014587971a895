package com.lanravio.service.data.bean.reponse;

import java.io.Serializable;

/**
 * What the server knows about the username entered on the review login.
 */
public class ReviewData implements Serializable {

    public String username;

    public ReviewData() {
    }
}

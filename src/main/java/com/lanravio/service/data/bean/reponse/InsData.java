package com.lanravio.service.data.bean.reponse;

import java.io.Serializable;
import java.util.List;

/**
 * What the banner buy page sells: one offer with its price, discount and the guide shown with it.
 */
public class InsData implements Serializable {

    public String offerId;
    public String offerIdForGP;
    public int buyCount;
    /** Price label, for example "$4.99". */
    public String price;
    /** Percent of the full price that is paid; below 100 shows "(100 - discount)%off". */
    public int discount;
    /** Service name, for example "Instagram". */
    public String firstTabName;
    /** What is bought, for example "follow" or "like". */
    public String type;
    public String guideImage;
    public List<String> guideText;

    public InsData() {
    }
}

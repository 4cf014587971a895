/*
 * Holds fixed hashtag lists in static fields, one per category, each item pairing a label with a
 * line of hashtags. The TYPES names and the list fields are separate; they line up only by naming
 * and by order. allTags is filled once, when the class loads, by concatenating the category lists
 * in the order TYPES names them after "All Tags".
 */
package com.lanravio.service.watermark.detail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tag lists of TagDetailActivity, one per category; "All Tags" holds every other list.
 */
public class TagCatalog {

    /** The categories, as TagDetailActivity takes them in its "type" extra. */
    public static final String[] TYPES = {
            "All Tags", "Photograph", "Food", "Fashion", "Travel", "Weather", "Celebrate", "Art"
    };

    /**
     * Arrays.asList gives a fixed-size list: replacing an element works, but adding or removing
     * one throws UnsupportedOperationException. The field itself is public and not final, so the
     * whole list can be swapped.
     */
    public static List<TagDetailAdapter.TagItem> photograph = Arrays.asList(
            new TagDetailAdapter.TagItem("Photo of the day",
                    "#photography #photooftheday #picoftheday #photo #instagood #camera"),
            new TagDetailAdapter.TagItem("Portrait",
                    "#portrait #portraitphotography #portraits #model #faces #people"),
            new TagDetailAdapter.TagItem("Nature",
                    "#nature #naturephotography #landscape #sunset #sky #outdoors"));

    public static List<TagDetailAdapter.TagItem> food = Arrays.asList(
            new TagDetailAdapter.TagItem("Foodie",
                    "#food #foodie #foodporn #instafood #yummy #delicious #foodphotography"),
            new TagDetailAdapter.TagItem("Healthy",
                    "#healthyfood #vegan #salad #fitfood #cleaneating #homemade"),
            new TagDetailAdapter.TagItem("Sweet",
                    "#dessert #cake #chocolate #baking #sweet #coffee"));

    public static List<TagDetailAdapter.TagItem> fashion = Arrays.asList(
            new TagDetailAdapter.TagItem("Outfit",
                    "#fashion #style #ootd #outfitoftheday #instafashion #streetstyle"),
            new TagDetailAdapter.TagItem("Shoes",
                    "#shoes #sneakers #kicks #shoesoftheday #heels #footwear"),
            new TagDetailAdapter.TagItem("Beauty",
                    "#beauty #makeup #hair #nails #skincare #glam"));

    public static List<TagDetailAdapter.TagItem> travel = Arrays.asList(
            new TagDetailAdapter.TagItem("Wanderlust",
                    "#travel #wanderlust #travelgram #instatravel #adventure #explore"),
            new TagDetailAdapter.TagItem("Beach",
                    "#beach #sea #ocean #summer #island #vacation"),
            new TagDetailAdapter.TagItem("City",
                    "#city #citylife #architecture #streetphotography #urban #skyline"));

    public static List<TagDetailAdapter.TagItem> weather = Arrays.asList(
            new TagDetailAdapter.TagItem("Sunny",
                    "#sunny #sunshine #sun #bluesky #goodweather #summerdays"),
            new TagDetailAdapter.TagItem("Rain",
                    "#rain #rainyday #storm #clouds #weather #cozy"),
            new TagDetailAdapter.TagItem("Snow",
                    "#snow #winter #cold #snowday #frost #winterwonderland"));

    public static List<TagDetailAdapter.TagItem> celebrate = Arrays.asList(
            new TagDetailAdapter.TagItem("Birthday",
                    "#birthday #happybirthday #party #celebration #cake #birthdaygirl"),
            new TagDetailAdapter.TagItem("Wedding",
                    "#wedding #love #bride #weddingday #married #justmarried"),
            new TagDetailAdapter.TagItem("Holiday",
                    "#holiday #christmas #newyear #family #festive #celebrate"));

    public static List<TagDetailAdapter.TagItem> art = Arrays.asList(
            new TagDetailAdapter.TagItem("Drawing",
                    "#art #drawing #sketch #artist #illustration #artwork"),
            new TagDetailAdapter.TagItem("Painting",
                    "#painting #paint #watercolor #acrylic #oilpainting #canvas"),
            new TagDetailAdapter.TagItem("Digital",
                    "#digitalart #design #graphicdesign #creative #procreate #3d"));

    /**
     * This list is a growable ArrayList, unlike the category lists, because the static block
     * appends to it. It holds the same item objects as the category lists, not copies.
     */
    public static List<TagDetailAdapter.TagItem> allTags = new ArrayList<>();

    static {
        // Static field initializers run in textual order before this block, so every category list
        // already exists here. The order of these calls sets the order of All Tags: 21 items, from
        // "Photo of the day" to "Digital".
        allTags.addAll(photograph);
        allTags.addAll(food);
        allTags.addAll(fashion);
        allTags.addAll(travel);
        allTags.addAll(weather);
        allTags.addAll(celebrate);
        allTags.addAll(art);
    }
}

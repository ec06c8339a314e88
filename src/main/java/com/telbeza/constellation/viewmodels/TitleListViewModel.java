/*
 * Keeps the loaded titles in a ViewModel and answers lookups by product key, in-app product ID,
 * name or numeric ID, each a linear scan that returns the first match or null.
 * getTitleListForPurchase builds a new list without titles flagged as buzz or external links,
 * while getTitleList returns the live list that setTitle writes into.
 */
package com.telbeza.constellation.viewmodels;

import androidx.lifecycle.ViewModel;

import com.telbeza.constellation.repository.models.Title;

import java.util.ArrayList;

public class TitleListViewModel extends ViewModel {
    private ArrayList<Title> titleList = new ArrayList<>();

    public ArrayList<Title> getTitleListForPurchase(){
        ArrayList<Title> filteredList = new ArrayList<>();

        for(int i =0; i<titleList.size(); i++){
            Title title = titleList.get(i);
            if(!title.isBuzzOrExternalLink()){
                filteredList.add(title);
            }
        }
       return filteredList;
    }

    /**
     * The key is trimmed first, so " ABC " matches a title keyed "ABC"; a null key is left as is
     * and matches nothing.
     */
    public Title getTitle(String productKey){
        if (productKey != null)
            productKey  = productKey.trim();
        for(Title title : titleList){
            if(title.getProductKey().equals(productKey))
                return title;
        }
        return null;
    }

    /**
     * Replaces every entry whose product key equals the argument's; when none matches, the list is
     * left unchanged and the title is not added.
     */
    public void setTitle(Title title) {
        for(int i =0 ; i < titleList.size(); i++ ){
            if(titleList.get(i).getProductKey().equals(title.getProductKey())){
                titleList.set(i, title);
            }
        }
    }

    /**
     * An exception from one title, such as a null in-app product ID, is printed and the scan moves
     * on to the next title.
     */
    public Title getTitleByProductId(String productID){
        for(Title title : titleList){
            try{
            if(title.getCurrentEditionInAppProductID().equals(productID))
                return title;
        }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    public Title getTitleFromName(String titleName){
        for(Title title : titleList){
            if(title.getTitleName().equals(titleName))
                return title;
        }
        return null;
    }

    public Title getTitleFromId(int id){
        for(Title title : titleList){
            if(title.getTitleId()  == id)
                return title;
        }
        return null;
    }

    public ArrayList<Title> getTitleList() {
        return titleList;
    }

    public void setTitleList(ArrayList<Title> titleList) {
        this.titleList = titleList;
    }
}

/*
 * Holds phrase-screen rules that need a Context: which phrase statuses are usable in the current
 * edition, which favorite icon to show, and which voice-specific column name to read.
 */
package com.galdelin.apps.learn.helper;

import android.content.Context;
import android.widget.ImageView;

import com.galdelin.apps.learn.R;

public class PhraseHelper
{   
    private Context _context = null;
    
    public PhraseHelper(Context ctx){
        this._context = ctx;
    }
    
    public boolean isActive(int status){
        // When the app_edition string is lite, statuses 0 and 2 are inactive; any other status, or
        // any other edition, counts as active.
        if (_context.getString(R.string.app_edition).equalsIgnoreCase("lite") && (status == 0 || status == 2)){
            return false;
        }
        
        return true;
    }
    
    public void setFavoriteStatus(ImageView bFavorite, int status){
        // Check favorite status
        if ( status != 1 ){
            bFavorite.setImageResource(R.drawable.ic_fav_press);	
        }
        else{
            bFavorite.setImageResource(R.drawable.ic_fav);
        }
    }
    
    /**
     * Maps a field key and a voice type to a column name. Male matches in any letter case, any
     * other voice gives the female name, and an unmatched key returns an empty string.
     */
    public String findSexFieldNameSuffix(String voiceType, String findField){
        
        String res ="";
        
        if (findField == "PHRASE_TRANS_P"){
            if ( voiceType.equalsIgnoreCase("male") ){
                res = "trans_p_male";
            }
            else{
                res = "trans_p_female";
            }	
        }
        else if ( findField == "PHRASE_TIPS"){
            if ( voiceType.equalsIgnoreCase("male") ){
                res = "tips_male";
            }
            else{
                res = "tips_female";
            }	
        }
        else if ( findField == "PHRASE_TRANS_N"){
            if ( voiceType.equalsIgnoreCase("male") ){
                res = "trans_n_male";
            }
            else{
                res = "trans_n_female";
            }	
        }
        
        return res;
    }
}

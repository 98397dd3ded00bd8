/*
 * Pairs an EditText with a float text size through public fields and plain getters and setters, so
 * a size can be kept alongside its field.
 */
package quarovo.cri.qrcriapp.utils;

import android.widget.EditText;

public class TextViewModel {
    public EditText txt;

    public float txtsize;

    public TextViewModel(){

    }

    public TextViewModel(EditText txt, float txtsize){
        this.txt = txt;
        this.txtsize = txtsize;
    }

    public EditText getTxt() {
        return txt;
    }

    public void setTxt(EditText txt) {
        this.txt = txt;
    }

    public float getTxtsize() {
        return txtsize;
    }

    public void setTxtsize(float txtsize) {
        this.txtsize = txtsize;
    }
}

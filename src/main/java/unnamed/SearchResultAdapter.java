/*
 * RecyclerView adapter that inflates one row per entry in items and hands each SearchResultInfo to
 * a ChatMessageViewHolder for binding; the count is the list size. The static setHighlightedText
 * turns text marked with tag markers into a TextView value whose marked ranges are red.
 */
package unnamed;

import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solravex.imemodule.R;

import java.util.ArrayList;

public final class SearchResultAdapter extends RecyclerView.Adapter {
   public final ArrayList items = new ArrayList();
   public boolean enabled = true;
   public static InputView activeHost;

   public SearchResultAdapter() {
   }

   /**
    * A null text or view leaves the view untouched; other HTML in the text is parsed too, so
    * characters such as < and & are read as markup.
    */
   public static void setHighlightedText(TextView view, String highlightedText) {
      if (highlightedText != null && view != null) {
         // replaceAll takes a regex, but neither tag holds a special character, so each is
         // replaced literally.
         String htmlText = highlightedText.replaceAll("<tag>", "<span style=\"color:red;\">").replaceAll("</tag>", "</span>");
         // The two-argument fromHtml with flags 0 exists from API 24; older releases use the
         // one-argument form.
         Spanned spanned = Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(htmlText, 0) : Html.fromHtml(htmlText);
         SpannableString spannableString = new SpannableString(spanned);
         ForegroundColorSpan[] spans = spannableString.getSpans(0, spannableString.length(), ForegroundColorSpan.class);

         // Each colour span from the parser is replaced by opaque red (-65536 is 0xFFFF0000) over
         // the same range: a<tag>bc</tag> shows abc with b and c red.
         for(ForegroundColorSpan span : spans) {
            int start = spannableString.getSpanStart(span);
            int end = spannableString.getSpanEnd(span);
            spannableString.removeSpan(span);
            spannableString.setSpan(new ForegroundColorSpan(-65536), start, end, 0);
         }

         view.setText((CharSequence)spannableString);
      }

   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // attachToRoot is false because RecyclerView attaches the row itself.
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.serach_chat_case, parent, false);
      return (RecyclerView.ViewHolder)(new ChatMessageViewHolder(view));
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // Holders of other types are left unbound; items must hold SearchResultInfo or the cast
      // throws.
      if (holder instanceof ChatMessageViewHolder) {
         SearchResultInfo item = (SearchResultInfo)this.items.get(position);
         ((ChatMessageViewHolder)holder).bindMessage(item);
      }

   }

}

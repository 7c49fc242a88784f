/*
 * Builds a PDF for the Android print framework from either a block of text or a list of table
 * layouts. onLayout takes the page size from the chosen media and counts pages. In text mode that
 * is 20 lines per page; in table mode computePages renders one screen-sized bitmap per page.
 * onWrite then draws each requested page into the PdfDocument and streams it to the destination.
 * Page count, page size, attributes and the three parallel bitmap lists are set during layout and
 * read during writing, so onLayout must run first. The document is closed after every write and
 * rebuilt from the saved attributes on the next one.
 */
package com.zoho.zohobox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.view.Display;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ZCPrintDocumentAdapter extends PrintDocumentAdapter {
    /**
     * Page size in PDF points (1/72 inch), set from the media size in onLayout and used for every
     * PageInfo in onWrite.
     */
    private int pageHeight;
    private int pageWidth;
    /**
     * Created in onLayout, closed and set to null at the end of each onWrite, and recreated from
     * printAttributes when it is null.
     */
    public PdfDocument myPdfDocument;
    /**
     * Set by onLayout and read by onWrite as the number of page indices to consider.
     */
    public int totalpages = 0;
    Context context;
    /**
     * Parallel lists indexed by page number: the page bitmap, the height of the rows drawn on it,
     * and the width of the table it came from. drawPage reads all three at the same index.
     */
    List<Bitmap> bitmapArray = new ArrayList<Bitmap>();
    List<Integer> bitmapHeightArray = new ArrayList<Integer>();
    List<Integer> bitmapWidthArray = new ArrayList<Integer>();
    int bitmapWidth = 0;
    /**
     * Text for text mode, with lines separated by newline characters.
     */
    private String printContent = "";
    /**
     * Saved so onWrite can rebuild the document after an earlier write has closed it.
     */
    private PrintAttributes printAttributes;
    /**
     * Text mode: tableLayoutList stays null, so onLayout counts lines instead of rendering tables.
     */
    public ZCPrintDocumentAdapter(Context context,String content) {
        this.context = context;
        this.printContent = content;
    }
    /**
     * Table mode: the tables are rendered at layout time from their rows' current on-screen sizes.
     */
    public ZCPrintDocumentAdapter(Context context, List<TableLayout> tableLayoutList) {
        this.context = context;
        this.tableLayoutList = tableLayoutList;
    }

    private List<TableLayout> tableLayoutList;

    // Renders the table rows into display-sized bitmaps, one bitmap per printed page
    private int computePages(int pageHeight, int pageWidth) {
        // The lists are replaced rather than appended to, so a repeated onLayout rebuilds the
        // pages from scratch.
        bitmapArray = new ArrayList<Bitmap>();
        bitmapHeightArray = new ArrayList<Integer>();
        bitmapWidthArray = new ArrayList<Integer>();

        for (TableLayout table : tableLayoutList) {
            // The display comes from whichever of the listed activity types the context is.
            @SuppressLint("NewApi") Display display = null;
            if (context instanceof RecordsSummaryActivity) {
                display = ((RecordsSummaryActivity) context).getWindowManager().getDefaultDisplay();
            } else if (context instanceof ComponentsInBottomBarActivity) {
                display = ((ComponentsInBottomBarActivity) context).getWindowManager().getDefaultDisplay();
            } else if (context instanceof MCRecordListActivity) {
                display = ((MCRecordListActivity) context).getWindowManager().getDefaultDisplay();
            } else if (context instanceof RecordsActivity) {
                display = ((RecordsActivity) context).getWindowManager().getDefaultDisplay();
            } else if (context instanceof PageDisplayActivity) {
                display = ((PageDisplayActivity) context).getWindowManager().getDefaultDisplay();
            } else if (context instanceof CalenderActivity) {
                display = ((CalenderActivity) context).getWindowManager().getDefaultDisplay();
            }
            // Each page bitmap is the size of the default display, so a page holds as many rows as
            // fit in the screen height, not the paper height. Each table starts on a new bitmap.
            Bitmap bitmap = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas comboImage = new Canvas(bitmap);

            bitmapWidth = table.getWidth();
            int rowHeight = 0;
            for (int i = 0; i < table.getChildCount(); i++) {
                TableRow v1 = (TableRow) table.getChildAt(i);
                v1.setDrawingCacheEnabled(true);
                v1.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                int upcomingRowHeight = 0;
                // Copies the row's drawing cache at the row's own size and draws it at x 0,
                // directly below the rows already on this page.
                comboImage.drawBitmap(Bitmap.createScaledBitmap(v1.getDrawingCache(), v1.getWidth(), v1.getHeight(), false), 0f, rowHeight, null);
                rowHeight = rowHeight + v1.getHeight();
                // The last row has no successor, so upcomingRowHeight stays 0 for it.
                if (i < table.getChildCount() - 1) {
                    TableRow v2 = (TableRow) table.getChildAt(i + 1);
                    upcomingRowHeight = v2.getHeight();
                }
                // Start a new page when the next row would not fit
                if ((rowHeight + upcomingRowHeight) > display.getHeight()) {
                    // Example: with display height 1920 and rows 100 high, after 19 rows rowHeight
                    // is 1900. Since 1900 + 100 > 1920, the page is stored with 1900 as its used
                    // height.
                    bitmapArray.add(bitmap);
                    bitmapHeightArray.add(rowHeight);
                    bitmapWidthArray.add(bitmapWidth);
                    bitmap = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
                    comboImage = new Canvas(bitmap);
                    rowHeight = 0;
                }
            }
            // Stores the table's final, partly filled page, which may hold no rows.
            bitmapArray.add(bitmap);
            bitmapHeightArray.add(rowHeight);
            bitmapWidthArray.add(bitmapWidth);
        }
        // The page count is the total across all tables.
        return bitmapArray.size();
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata) {
        // Create a new PdfDocument with the requested page attributes
        totalpages = 0;
        printAttributes = newAttributes;
        myPdfDocument = new PrintedPdfDocument(context, newAttributes);
        // Converts mils to PDF points at 72 per inch: 8500 x 11000 mils gives 612 by 792.
        pageHeight =
                newAttributes.getMediaSize().getHeightMils() * 72 / 1000;
        pageWidth =
                newAttributes.getMediaSize().getWidthMils() * 72 / 1000;

        // Respond to cancellation request
        if (cancellationSignal.isCanceled() ) {
            callback.onLayoutCancelled();
            return;
        }

        // A non-null, non-empty table list selects table mode; otherwise the text is paginated.
        if(tableLayoutList!=null && tableLayoutList.size()>0) {
            totalpages = computePages(pageHeight, pageWidth);
        }
        //Text contents
        else {
            // Counts newline characters. Text with n newlines has n+1 lines, and counter/20 + 1
            // pages gives 20 lines per page. For example, 45 newlines means 46 lines and 2 + 1 = 3
            // pages holding 20, 20 and 6 lines.
            int index = printContent.indexOf("\n");
            int counter = 0;
            while(index != -1){
                counter++;
                index = printContent.indexOf("\n", index + 1);
            }
            totalpages = counter/20;
            totalpages++;
        }
        if (totalpages > 0) {
            PrintDocumentInfo.Builder builder = new PrintDocumentInfo
                    .Builder("print_output.pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(totalpages);
            PrintDocumentInfo info = builder.build();
            // Passing true reports that the layout changed, so the framework asks for a new write.
            callback.onLayoutFinished(info, true);
        } else {
            callback.onLayoutFailed("Page count is zero.");
        }
    }

    @Override
    public void onWrite(final PageRange[] pageRanges,
                        final ParcelFileDescriptor destination,
                        final CancellationSignal cancellationSignal,
                        final WriteResultCallback callback) {
        // Each write closes its document, so a later write (preview, then print) starts a new one.
        if (myPdfDocument == null) {
            myPdfDocument = new PrintedPdfDocument(context, printAttributes);
        }
        // Page indices are zero-based, and a page is drawn only if some requested range contains
        // it. The PageInfo page number is the index itself.
        for (int i = 0; i < totalpages; i++) {
            if (pageInRange(pageRanges, i))
            {
                // Every page uses the media size from onLayout, and content is drawn on the page
                // canvas in points.
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
                PdfDocument.Page page = myPdfDocument.startPage(newPage);
                // On cancel the document is closed and cleared; the next write starts a new one.
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    myPdfDocument.close();
                    myPdfDocument = null;
                    return;
                }
                // Bitmap mode is chosen when computePages produced bitmaps. Otherwise the whole
                // string's lines are drawn 20 per page, from baseline 72, left margin 54.
                if(bitmapArray!=null && bitmapArray.size()>0) {
                    drawPage(page, i);
                }
                else {
                    int titleBaseLine = 72;
                    int leftMargin = 54;
                    Canvas canvas = page.getCanvas();

                    Paint paint = new Paint();
                    paint.setColor(Color.BLACK);
                    paint.setTextSize(40);
                    // The limit -1 keeps trailing empty strings, so the array length matches the
                    // line count used by onLayout.
                    String[] lines = printContent.split("\n", -1);
                    for (int l = i * 20; l < lines.length && l < (i + 1) * 20; l++) {
                        canvas.drawText(lines[l], leftMargin, titleBaseLine + (l - i * 20) * paint.getFontSpacing(), paint);
                    }
                }
                myPdfDocument.finishPage(page);
            }
        }

        // Write PDF document to file
        try {
            // Only the pages started above are written, in index order.
            myPdfDocument.writeTo(
                    new FileOutputStream(destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            // Runs on both success and failure. The next write starts a new document.
            myPdfDocument.close();
            myPdfDocument = null;
        }
        callback.onWriteFinished(pageRanges);
    }

    /**
     * Ranges are inclusive at both ends: a range of 0 to 0 selects only the first page, and an
     * empty array selects none.
     */
    @SuppressLint("NewApi") private boolean pageInRange(PageRange[] pageRanges, int page)
    {
        for (int i = 0; i<pageRanges.length; i++)
        {
            if ((page >= pageRanges[i].getStart()) &&
                    (page <= pageRanges[i].getEnd()))
                return true;
        }
        return false;
    }

    /**
     * Draws the stored bitmap for pagenumber onto the PDF page. A bitmap larger than the page in
     * either dimension is scaled down to fit while keeping its aspect ratio. For example, a
     * 1080x1920 bitmap on a 612x792 page has ratio 0.5625, below 0.773, so it is scaled by
     * 792/1920 to 445x792.
     */
    @SuppressLint("NewApi") private void drawPage(PdfDocument.Page page, int pagenumber) {
        Canvas canvas = page.getCanvas();
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(40);
        Bitmap b = bitmapArray.get(pagenumber);
        int bHeight = bitmapHeightArray.get(pagenumber);
        int bWidth = bitmapWidthArray.get(pagenumber);
        int actualHeight = b.getHeight();
        int actualWidth = b.getWidth();
        float maxHeight = canvas.getHeight();
        float maxWidth = canvas.getWidth();
        float imgRatio = (float) b.getWidth() / b.getHeight();
        float maxRatio = (float) canvas.getWidth() / canvas.getHeight();
        // The horizontal offset is half the gap between bitmap width and table width, made
        // positive: a 1080-wide bitmap with a 900-wide table gives 90. The vertical offset is the
        // unused height below the rows, drawn as at most 50. Both offsets come from the unscaled
        // sizes.
        int cx = (actualWidth - bWidth) >> 1;
        int cy = actualHeight - bHeight;
        if(cx < 0)
            cx = -cx;
        if(cy < 0)
            cy = -cy;

        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) { //adjust width according to maxHeight
                imgRatio = (float) maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) { //adjust height according to maxWidth
                imgRatio = (float) maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }
        b = Bitmap.createScaledBitmap(b,
                actualWidth, actualHeight, true);
        if(cy > 50)
            canvas.drawBitmap(b, cx, 50, paint);
        else
            canvas.drawBitmap(b, cx, cy, paint);
        pagenumber++;
    }
}

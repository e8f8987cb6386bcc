package br.com.meldarel.android.betocarrerroworld.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A view which draws justified text on screen.
 */
public class JustifiedSmallTextView extends View{
	/**
	 * Text which we will display on screen
	 */
	String text;
	
	/**
	 * Text height
	 */
	float textSize = 30; //Default text size
	
	/**
	 * Line height
	 */
	float lineHeight = 20; //Default line height
	
	float wordSpacing = 15;	
	float lineSpacing = 10;
	
	
	/**
	 * Left padding for first char in paragraph
	 */
	float leftPadding;
	
	/**
	 * Right padding to keep distance with right edge of screen
	 */
	float rightPadding;
	
	/**
	 * Text paint class used for drawing text on screen
	 */
	TextPaint textPaint;
	
	/**
	 * Color to fill text with
	 */
	int textColor;
	
	/**
	 * Text font
	 */
	Typeface font;
	
	/**
	 * Width unit, a fraction of the view width. Used to calculate some measures
	 */
	float widthUnit;
	
	float width, height;
	
	/**
	 * Holds breaked text object.
	 */
	ArrayList<Line> linesCollection = new ArrayList<Line>();

    /**
     * Creates new instance of JustifiedSmallTextView.
     * @param context  activity object
     * @param s  initial string
     */
    public JustifiedSmallTextView(Context context, String s) {
        super(context);
        
        this.text = s;
        this.font =  Typeface.createFromAsset(getContext().getAssets(), "font/gillsans.ttf");
        this.init();
    }

    
    /**
     * Initialize view
     */
    private void init(){
    	this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		this.textColor = Color.WHITE;
    }


	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The font from the constructor or setFont
		if(this.font != null){
			this.textPaint.setTypeface(this.font);
		}
		
    	this.textPaint.setColor(this.textColor);
		
		// The width comes from the measure spec, with padding plus the suggested minimum as the
		// desired size.
		this.width = resolveSizeAndState(getPaddingLeft() + getPaddingRight() + this.getSuggestedMinimumWidth(), widthMeasureSpec, 1);
		// The height is taken from the width spec, not the height spec.
		this.height = MeasureSpec.getSize(widthMeasureSpec);
		
		// 0.009259... is 1/108, so a 1080 px wide view gives a widthUnit of 10 px.
		this.widthUnit = width * 0.009259259259259259f; //1 widthUnit is 1/108 of the view width.
					
		this.lineHeight = this.textSize + lineSpacing;
	
		// With widthUnit = 10 and no view padding, the text keeps 30 px from each edge.
		this.leftPadding = this.widthUnit * 3 + this.getPaddingLeft();
		this.rightPadding = this.widthUnit * 3 + this.getPaddingRight();
		
		this.textPaint.setTextSize(this.textSize);
		
		Line line = new Line(); // Init empty line
		
		linesCollection.clear();
		
		//Split text into paragraphs(lines)
		String paragraphs[] = this.text.split("\n");
	
		float currentX = 0;
		float maxX = width - leftPadding - rightPadding;
		float wordsWidth = 0;
		
		for(String paragraph : paragraphs){
			
			//Split each paragraph into words
			String paragraphWords[] = paragraph.split(" ");
			line = new Line();	
			// Each line starts counting at the sum of both paddings, so both margins are included
			// in the overflow test against the full width.
			currentX = ( leftPadding + rightPadding);
			wordsWidth = 0;
			
			//Find how many word can be placed on a line based on width and spacing
			for(String word : paragraphWords){
				//Check if width of current line and the word which we check 
				//is greater than current element width
				currentX += textPaint.measureText(word) + wordSpacing;
				
				// The word that overflows closes the current line and starts the next one.
				if ( (currentX + (wordSpacing * (line.getWords().size())) )  > width && !line.getWords().isEmpty()) {
					// The leftover width is spread over the gaps between words. Example: maxX 500,
					// words 420 wide, 5 words give (500-420)/4 = 20 px per gap. A one-word line
					// divides by zero, giving Infinity or NaN; only one word is drawn, so that
					// value is never used for a gap.
					float sp =  (maxX  - wordsWidth)  / (line.getWords().size() - 1);
					line.setSpacing( sp );
					
					linesCollection.add(line);
					currentX = ( leftPadding + rightPadding) + textPaint.measureText(word) + wordSpacing;
					
					line = new Line();
					line.addWord(word);
					wordsWidth = textPaint.measureText(word);
				}else{
					
					line.setSpacing( wordSpacing );
					line.addWord(word);
					
					wordsWidth +=  textPaint.measureText(word); //Check if adding this width will affect maximum size					
				}
			}
			
			// The last, unjustified line of each paragraph keeps the default spacing of
			// wordSpacing.
			linesCollection.add(line);
		}		
		
		//Calculate measured dimension of text.
		this.setMeasuredDimension( (int)width, (int)( ( this.linesCollection.size() + 1 ) * this.lineHeight + (this.widthUnit * 10 )  ) ); //+1 for extra space
	}
		
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The first baseline sits one line height plus one widthUnit below the top.
		float baseline = 0 + this.lineHeight + this.widthUnit; //Base line is of top + line height for first line
				
		Iterator<Line> it = linesCollection.iterator();
		
		
		Line line;	
		
		float startPos = leftPadding; //We start from left padding since its top left edge of screen
					
		while(it.hasNext()){
			line = it.next();

			startPos = leftPadding;
			
			Iterator<String> w = line.getWords().iterator();
			
			while(w.hasNext()){
				String word = w.next();
				canvas.drawText(word, startPos, baseline, textPaint);
								
				// Each word advances by its measured width plus the spacing worked out for its
				// line during measuring.
				startPos += textPaint.measureText(word) + line.getSpacing();
			}
			
			baseline = baseline + lineHeight; //Go to next line
		}
	}
	
	class Line{
		ArrayList<String> words = new ArrayList<String>();
		float spacing = 15;
		
		public Line(){}
		
		public Line(ArrayList<String> words, float spacing){
			this.words = words;
			this.spacing = spacing;
		}	
		
		public void setSpacing(float spacing){
			this.spacing = spacing;
		}
		
		public float getSpacing(){
			return this.spacing;
		}
		
		public void addWord(String word){
			this.words.add(word);
		}
		
		public ArrayList<String> getWords(){
			return this.words;
		}
	}


	public String getText() {
		return text;
	}


	public void setText(String text) {
		this.text = text;
	}


	public Typeface getFont() {
		return font;
	}


	public void setFont(Typeface font) {
		this.font = font;
	}


	public float getLineHeight() {
		return lineHeight;
	}


	public void setLineHeight(float lineHeight) {
		this.lineHeight = lineHeight;
	}


	public float getLeftPadding() {
		return leftPadding;
	}


	public void setLeftPadding(float leftPadding) {
		this.leftPadding = leftPadding;
	}


	public float getRightPadding() {
		return rightPadding;
	}


	public void setRightPadding(float rightPadding) {
		this.rightPadding = rightPadding;
	}


	public void setWordSpacing(float i) {
		this.wordSpacing = i;
	}
	
	public float getWordSpacing(){
		return this.wordSpacing;
	}


	public float getLineSpacing() {
		return lineSpacing;
	}


	public void setLineSpacing(float lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

}

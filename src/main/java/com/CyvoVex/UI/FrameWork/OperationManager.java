package com.CyvoVex.UI.FrameWork;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Stack;

/**
 * This is  the class which will  manage the undo and redo functionality of the 
 * application and also Create the watermarked  image and signature added 
 * image  and store it as new file in the external or internal
 *  storage of the device   
 */
public final class OperationManager 
{
    public static boolean m_cIsFreeVersion = true;
    private static String WATER_MARK_TEXT = "Created by CyvoVex Std";
    public static String SIGNATURE_STORE_NAME = "CyvoVex.Signature";
    public static String CYVOVEX_SIGNATURE_NAME = "KoeSignature";
    private static String STACK_PREF = "com.alberio.cyvoVexPref";
    public static String EDIT_IMAGE_TEMP_FOLDER_NAME = "Temp";
    public static String EDIT_IMAGE_TEMP_FOLDER_NAME_COLLAGE = "TempCollage";
    public static String FINAL_IMAGE_SAVE_FOLDER_NAME_COLLAGE = "/CyvoVex/";
    public static String COLLAGE_IMAGE_TEMP_FOLDER_NAME = "CTemp";
    public static String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";

    private static OperationManager m_cObjTheInstance = null;
    public static String m_cSavedImageFileName = null;
    public  CyvoVexSettings m_cObjSettings = null;
    private static int m_cImageNumber = 0;
    
    private Stack<String> m_cObjUndoVector ; 
    private Stack<String> m_cObjRedoVector ;
    private String m_cObjLastOperatedImagePath = null;
    
    private Context m_cObjContext = null;
    
    private OperationManager(Context pObjContext)
    {
        // The counter and saved name are static, so building a new instance after shutDown resets
        // them for the whole class.
        m_cImageNumber = 0;
        m_cObjLastOperatedImagePath = null;
        m_cObjContext = pObjContext;
        m_cObjSettings = CyvoVexSettings.getInstance(m_cObjContext);
        m_cSavedImageFileName = null;
    }
    /**
     * Allocate the memory for the Undo and Redo Vector
     */
    public void allocateMemory()
    {
        if(null == m_cObjUndoVector)
        {
            m_cObjUndoVector = new Stack<String>();
        }
        
        if(null == m_cObjRedoVector)
        {
            m_cObjRedoVector = new Stack<String>();
        }
    }
    
    /**
     * Returns the instance of the OperationManager object
     * @param pObjContext
     * @return
     */
    public static OperationManager getInstance(Context pObjContext)
    {
        // The context from the first call is kept; later calls return the same instance and ignore
        // their context.
        if(null == m_cObjTheInstance)
        {
            m_cObjTheInstance = new OperationManager(pObjContext);
        }
        return m_cObjTheInstance;
    }
    
    /** Adds a image to stack */
    public void AddToVector(String pObjImagePath)
    {
        if(null!= m_cObjUndoVector)
        {
        	m_cObjUndoVector.push(pObjImagePath);
        }
        
        if(null != m_cObjRedoVector)
        {
            //clear the Redo stack
            m_cObjRedoVector.clear();            
        }
    }
    
    /*** Returns the last file added to stack */
    public String getLastImage()
    {
        String lRetVal = null;
        
        if((null != m_cObjUndoVector) && (!m_cObjUndoVector.isEmpty()))
        {
        	lRetVal = m_cObjUndoVector.peek();
        }
        return lRetVal;
    }
    
    /** Undo Operation.
     *  poll the last element of stack . push the updated last image in the 
     *  redo stack for future use */
    public String UndoOparation()
    {
        String lRetVal = null;
        if(hasMoreUndo())
        {
            if(null != m_cObjRedoVector)
            {
                //add the current image to redo vector
                m_cObjRedoVector.push(m_cObjUndoVector.pop());
                
                //get the new last image
                lRetVal = m_cObjUndoVector.peek();
                
            }
        }
        return lRetVal;
    }
    
    /** Redo Operation.
     *  push the dropped element back to undo stack */
    public String RedoOparation()
    {
        String lRetVal = null;
        if(hasMoreRedo())
        {
            if(null != m_cObjUndoVector)
            {
                //push the current image to undo vector
                m_cObjUndoVector.push(m_cObjRedoVector.pop());
                
               // This returns the image just restored, which is now the top of the undo stack.
               lRetVal = m_cObjUndoVector.peek();
                
            }
        }
        return lRetVal;
    }
    
    /** @return true if the redo stack contains at least one entry */
    public boolean hasMoreRedo()
    {
        return (null != m_cObjRedoVector && m_cObjRedoVector.size() > 0); 
    }
    
    /** @return true if the stack contains at least two entry */
    public boolean hasMoreUndo()
    {
        // At least two entries are required because the bottom entry is the base image that undo
        // never removes, and after popping, the new top is peeked and returned for display.
        return (null != m_cObjUndoVector && m_cObjUndoVector.size() > 1) ; 
    }
    
    /** @return true if the stack contains at least one entry. */
    public boolean hasUndo()
    {
        return (null != m_cObjUndoVector && m_cObjUndoVector.size() > 0); 
    }
     
    /** @return the signature path */
    public String getSignaturePath()
    {
        return m_cObjSettings.m_cSignaturePath;
    }
    
    /** set the signature from the bitmap 
     * @param pObjImage
     * */
    public void setSignature(Bitmap pObjImage )
    {
        if(null != m_cObjSettings)
        {
            m_cObjSettings.m_cSignaturePath = SaveBitmapFile(pObjImage,
                    CYVOVEX_SIGNATURE_NAME, true,EDIT_IMAGE_TEMP_FOLDER_NAME);
            m_cObjSettings.saveSettings();
        }
    }
    
    /** Reset the signature */
    public void resetSignature()
    {
        if(null != m_cObjSettings)
        {
            m_cObjSettings.resetSignature();
        }
    }
    
    /***  sets the last operated image. Use this api to save the image if user
     * wants to save the intermediate operation */
    public void setLastOperatedImage(Bitmap pObjImage)
    {
        // The post-increment gives each temp image its own number, so earlier stack entries are
        // not overwritten.
        m_cObjLastOperatedImagePath = SaveBitmapFile(pObjImage,
                String.format("TempImage_%d",m_cImageNumber++),
                EDIT_IMAGE_TEMP_FOLDER_NAME);
    }

    /**
     * Only copy the image to new location
     * */
    public void setLastOperatedImage(String pObjImage)
    {
        // The suffix is everything from the last '.' in the path, so "/x.y/pic.jpg" with counter 3
        // becomes "TempImage_3.jpg". The path must contain a '.', or substring(-1) throws.
        File lDstFile = new File(getFilePath(false,EDIT_IMAGE_TEMP_FOLDER_NAME),
                String.format("TempImage_%d%s",
                        m_cImageNumber++,pObjImage.substring(pObjImage.lastIndexOf('.'))));
        m_cObjLastOperatedImagePath = lDstFile.getAbsolutePath();
        copyFile(new File(pObjImage),lDstFile);
    }
    
    
    /** Saves the last operated image file to Stack */
    public void saveLastOperatedImage()
    {
        // This pushes whatever is pending, including null when no image was set, and clears the
        // redo stack.
        AddToVector(m_cObjLastOperatedImagePath);
        m_cObjLastOperatedImagePath = null;
    }
    
    /** Deletes the last operated image file */
    public void cancelLastOperation()
    {
        // Only the pending file is deleted; images already on the stacks are kept.
        if(null != m_cObjLastOperatedImagePath)
        {
            File lObjFile = new File(m_cObjLastOperatedImagePath);
            lObjFile.delete();
            m_cObjLastOperatedImagePath = null;
        }
    }
    
    /** @return Return the last operated image path */
    public String getLastOperatedImage(){return m_cObjLastOperatedImagePath;}
    
    
    /** Clear the stacks of the application*/
    public void clearStacks()
    {
        if(null != m_cObjUndoVector)
            m_cObjUndoVector.clear();
       
        if(null != m_cObjUndoVector)
            m_cObjRedoVector.clear();
    }
    
    /** Clears the stacks and releases them */
    public  void releaseMemory()
    {
        clearStacks();
    
        // After this, allocateMemory must run before undo, redo or ReadStacks use the stacks
        // again.
        m_cObjUndoVector= null;
        m_cObjRedoVector = null;
        m_cObjLastOperatedImagePath = null;
    }
    
    /** Cleans up the memory  and deletes up the temporary image files 
     * saved in memory */
    public void shutDown()
    {
        // Deleting the temp files also clears the saved stacks in preferences. Nulling the
        // instance makes the next getInstance build a fresh manager.
        cleanTempImages(null,EDIT_IMAGE_TEMP_FOLDER_NAME);
        cleanTempImages(null,COLLAGE_IMAGE_TEMP_FOLDER_NAME);
        releaseMemory();
        m_cObjTheInstance = null;
    }
    
    /** 
     * Save the Stack values to shared preference
     * */
    public void saveStacks()
    {
        SharedPreferences lObjPref= m_cObjContext.
        getSharedPreferences(STACK_PREF, Context.MODE_PRIVATE);
        
        SharedPreferences.Editor lObjEditor = lObjPref.edit();
        
        //Store the undo vector
        if(null != m_cObjUndoVector)
        {
            lObjEditor.putInt("UNDO_CNT", m_cObjUndoVector.size());
            
            int i = 0;
            // Stack iterates from bottom to top, so Undo_0 is the base image; ReadStacks pushes in
            // index order and rebuilds the same order.
            for(String cPath: m_cObjUndoVector)
            {
                lObjEditor.putString(String.format("Undo_%d",i++), cPath);
            }
        }
        
        if(null != m_cObjRedoVector)
        {
            lObjEditor.putInt("REDO_CNT", m_cObjRedoVector.size());
            
            int i = 0;
            for(String cPath: m_cObjRedoVector)
            {
                lObjEditor.putString(String.format("Redo_%d",i++), cPath);
            }
        }
        // The counter is stored alongside the stacks so that temp names created after a restore do
        // not overwrite files the restored stacks still point to.
        lObjEditor.putInt("TEMP_IMAGE_CNT", m_cImageNumber);
        
        lObjEditor.commit();
    }
    
    /** read the Stack values */
    public void ReadStacks()
    {
        SharedPreferences lObjPref= m_cObjContext.
        getSharedPreferences(STACK_PREF, Context.MODE_PRIVATE);
        
        // allocateMemory must have run first, because the stacks are pushed to without a null
        // check. A missing entry is read back as an empty path.
        int lCnt = lObjPref.getInt("UNDO_CNT", 0);
        
        for(int i = 0; i < lCnt; i++)
        {
            String lPath = lObjPref.getString(String.format("Undo_%d",i), "");
            m_cObjUndoVector.push(lPath);
        }
        
        lCnt = lObjPref.getInt("REDO_CNT", 0);
        
        for(int i = 0; i < lCnt; i++)
        {
            String lPath = lObjPref.getString(String.format("Redo_%d",i), "");
            m_cObjRedoVector.push(lPath);
        }

        m_cImageNumber = lObjPref.getInt("TEMP_IMAGE_CNT", 0);
    }

    /** Clean up the Temp images */
    public void cleanTempImages(String pExceptFile,String pTempFolderName)
    {
        String lFolderPath = getFilePath(false,pTempFolderName);
        
        File lObjFile = new File(lFolderPath);
        if(lObjFile.exists())
        {
            File[] lObjFiles = lObjFile.listFiles();
            if(null != lObjFiles)
            {
                for(int i =0; i < lObjFiles.length; i++)
                {
                    String lFileName = lObjFiles[i].getAbsolutePath();
                    //delete every file except the given one
                    if(null != pExceptFile && !pExceptFile.equals(lFileName))
                    {
                        lObjFiles[i].delete();
                    }
                    else if(null == pExceptFile)
                    {
                        //if null pass then delete all the files
                        lObjFiles[i].delete();
                    }
                }
            }
        }
        
        // once all the temp files are deleted clean the shared preference too
        SharedPreferences lObjPref= m_cObjContext.
        getSharedPreferences(STACK_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor lObjEditor = lObjPref.edit();
        // This wipes the whole preference file, including saved stacks and the counter, whenever
        // any temp folder is cleaned, even when one file is kept.
        lObjEditor.clear();
        lObjEditor.commit();
        m_cImageNumber = 0;
    }
    
    /** Add water mark to the given image 
     * @param pWidth
     * @param pHeight
     * @param pObjCanvas
     * */
    private void addWaterMark(int pWidth,int pHeight,Canvas pObjCanvas)
    {
        Paint lObjPaint = new Paint();
        lObjPaint.setColor(Color.RED);
        lObjPaint.setAlpha(224);
        lObjPaint.setAntiAlias(true);
        lObjPaint.setUnderlineText(false);
        
        //get the suitable text size, down to a minimum of 6
        int lFontSize = 16;
        while(true)
        {
            lObjPaint.setTextSize(lFontSize);
            float lRequiredSize = lObjPaint.measureText(WATER_MARK_TEXT);
            if(lFontSize == 6 || lRequiredSize <= pWidth)
            {
                break;
            }
            lFontSize--;
        }
        
        //draw the text on bottom left
        pObjCanvas.drawText(WATER_MARK_TEXT, 2, pHeight - 2, lObjPaint);
    }
    
    /** Add the signature to the given image 
     * @param pWidth
     * @param pHeight
     * @param pObjCanvas
     * */
    public void addSignature(int pWidth,int pHeight,Canvas pObjCanvas)
    {
        if(null != m_cObjSettings.m_cSignaturePath)
        {
            // USE_SIGN_NEVER turns the signature off even when a path is set.
            if(CyvoVexSettings.USE_SIGN_NEVER != m_cObjSettings.m_cUseSignatureCond)
            {
                Bitmap lObjSign = BitmapFactory.decodeFile(m_cObjSettings.m_cSignaturePath);
                if(null != lObjSign)
                {
                	// The signature is placed in the bottom-right corner. If it is larger than the
                	// image, the offsets go negative and the canvas clips it. It takes the canvas's
                	// density, so it is drawn at its pixel size on any canvas.
                	lObjSign.setDensity(pObjCanvas.getDensity());
                	pObjCanvas.drawBitmap(lObjSign, 
                        pWidth - lObjSign.getWidth(),
                        pHeight - lObjSign.getHeight(), 
                        null);
                	//release the memory
                	lObjSign.recycle();
                }
            }
        }
    }
    
    /** Add water mark to the top image of the stack and also signature 
     * @param pAddWaterMark
     * @param pAddSignature
     * @return
     * */
    private Bitmap getComposedImage(boolean pAddWaterMark,boolean pAddSignature)
    {
         //get Whatever is top of stack for final save
         Bitmap lObjImage = BitmapFactory.decodeFile(m_cObjUndoVector.peek());
         
         int lWidth = lObjImage.getWidth();
         int lHeight = lObjImage.getHeight();
         
         //create a new bitmap for combining test
         Bitmap lResultBitmap =  Bitmap.createBitmap(lWidth,
                 lHeight, lObjImage.getConfig());
         Canvas lObjCanvas = new Canvas(lResultBitmap);
         lObjCanvas.drawBitmap(lObjImage, 0, 0, null);
         
        //add the water mark
         if(pAddWaterMark)
             addWaterMark(lWidth, lHeight, lObjCanvas);
         
        //add the signature
         if(pAddSignature)
             addSignature(lWidth,lHeight,lObjCanvas);
         
         //release the memory
         lObjImage.recycle();
         return lResultBitmap;
    }
    
    /** Save the Bitmap given as png on temp buffers */
    public String SaveBitmapFile(Bitmap pBitmap, String pPicFilename,
            String pTempPath)
    {
        return SaveBitmapFile(pBitmap, pPicFilename, false,pTempPath);
    }

    /**
     * Get the file path for storing the temp images
     * @param pIsSignature
     * @param pTempFolderName
     * @return
     */
    public String getFilePath(boolean pIsSignature, String pTempFolderName)
    {
        String lFolderPath;
        
        // Temp images go under <external>/CyvoVex/<folder>/ when storage is mounted, else under
        // the app files dir; signatures always use the internal "Sign" folder. The result always
        // ends with '/'.
        if(!pIsSignature)
        {
            //first priority of file storage is external device;
            if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
                lFolderPath  = Environment.getExternalStorageDirectory().getAbsolutePath();
                
                lFolderPath += FINAL_IMAGE_SAVE_FOLDER_NAME_COLLAGE;
                lFolderPath += pTempFolderName;
                lFolderPath += "/";
            }
            else //save on internal memory if no sd card is mounted
            {
                lFolderPath  = m_cObjContext.getFileStreamPath(pTempFolderName).getAbsolutePath();
                lFolderPath += "/";
            }
        }
        else
        {
        	lFolderPath  = m_cObjContext.getFileStreamPath("Sign").getAbsolutePath();
            lFolderPath += "/";
        }
        
        // Directories are created on demand, so callers can build file paths on the result right
        // away.
        File lObjFile = new File(lFolderPath);
        if(false == lObjFile.exists())
        {
            lObjFile.mkdirs();
        }
        
        return lFolderPath;
    }
    
    /** Save the Bitmap given as png on temp buffers, This function the SDcard/
     * Temp folder for later use
     * @param pBitmap
     * @param pPicFilename
     */
    public String SaveBitmapFile(Bitmap pBitmap, String pPicFilename, boolean pIsSignature,
            String pTempFolderName)
    {
        //get the file path
        String lFolderPath = getFilePath(pIsSignature, pTempFolderName);
        
        // ".png" is always appended, so pPicFilename must not carry its own extension.
        File lObjFile = new File(lFolderPath, pPicFilename + ".png");
        
        // An existing file of the same name is replaced rather than appended to.
        if(lObjFile.exists())
        {
            //delete if exist
            lObjFile.delete();
        }
        
        try 
        {
            lObjFile.createNewFile();
            OutputStream outStream = new FileOutputStream(lObjFile);
            pBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            
            outStream.flush();
            outStream.close();
        } 
        catch (FileNotFoundException e) 
        {
            e.printStackTrace();
        } 
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // The path is returned even when writing failed, so the file may be missing or partial.
        return lObjFile.getAbsolutePath();
    }
    
    /** Sets the given image as Wallpaper */
    public void SetasWallPaper(String pObjImagePath)
    {
        try
        {
            Bitmap lObjImage = BitmapFactory.decodeFile(pObjImagePath);
            m_cObjContext.getApplicationContext().setWallpaper(lObjImage);
            lObjImage.recycle();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /** Save the final image file to external memory (sdcard) */
    public String saveFinalImage(Bitmap pObjImage,boolean pRequirePush,boolean pForcePng)
    {
        String lFolderPath = null;
        
        //check to store in external memory
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            lFolderPath  = Environment.getExternalStorageDirectory().getAbsolutePath();
            lFolderPath += FINAL_IMAGE_SAVE_FOLDER_NAME_COLLAGE;
        }
        else //save on internal memory if no sd card is mounted
        {
            lFolderPath  = m_cObjContext.getFilesDir().getAbsolutePath();
            lFolderPath += FINAL_IMAGE_SAVE_FOLDER_NAME_COLLAGE;
        }
        
        File lObjFile = new File(lFolderPath);
        
        if(false == lObjFile.exists())
        {
            lObjFile.mkdirs();
        }
        
        //Get the system time to create unique file
        SimpleDateFormat lObjFormat = new SimpleDateFormat("MMddyyyy_HHmmss");
        
        // SAVE_FORMAT_PNG or pForcePng selects PNG and SAVE_FORMAT_JPG selects JPEG; with any
        // other value lObjFile stays the folder itself.
        if(pForcePng || CyvoVexSettings.SAVE_FORMAT_PNG == m_cObjSettings.m_cSaveImageFormat)
            lObjFile = new File(lFolderPath, 
                    String.format("CyvoVex_%s.png",
                            lObjFormat.format(new Date(System.currentTimeMillis()))));
        else if(CyvoVexSettings.SAVE_FORMAT_JPG == m_cObjSettings.m_cSaveImageFormat)
            lObjFile = new File(lFolderPath, 
                    String.format("CyvoVex_%s.jpg",
                            lObjFormat.format(new Date(System.currentTimeMillis()))));
        if(lObjFile.exists())
        {
            lObjFile.delete();
        }
        
        // The name is recorded before writing, so it is set even if the write below fails.
        m_cSavedImageFileName = lObjFile.getAbsolutePath();
        
        if(null != pObjImage)
        {
            try 
            {
                lObjFile.createNewFile();
                OutputStream outStream = new FileOutputStream(lObjFile);
    			if(pForcePng || CyvoVexSettings.SAVE_FORMAT_PNG == m_cObjSettings.m_cSaveImageFormat)
    			    pObjImage.compress(Bitmap.CompressFormat.PNG, 100, outStream);
    			else if(CyvoVexSettings.SAVE_FORMAT_JPG == m_cObjSettings.m_cSaveImageFormat)
    			    pObjImage.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                
                outStream.flush();
                outStream.close();
    
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            } 
        }
        
        if(pRequirePush)
        {
            String lSourcePath = getLastImage();
            File lObjSrcFile = new File(lSourcePath);
            
            lFolderPath  = getFilePath(false, EDIT_IMAGE_TEMP_FOLDER_NAME);
            // lastIndexOf keeps only the final extension, for example ".jpg" gives "SrcImage.jpg".
            lFolderPath += "SrcImage" +
                    lSourcePath.substring(lSourcePath.lastIndexOf('.'));
            copyFile(lObjSrcFile, new File(lFolderPath));
            
            // The top image is copied out before cleaning because it lives in this temp folder.
            // Cleaning spares only the copy, resets the counter and clears the saved stacks.
            cleanTempImages(lFolderPath,EDIT_IMAGE_TEMP_FOLDER_NAME);
            // The stacks are rebuilt with the copy as the single base entry, so nothing before the
            // save can be undone.
            releaseMemory();
            allocateMemory();
            m_cObjUndoVector.add(lFolderPath);
        }
        
        // With pRequirePush this returns the copied source image path, otherwise the save folder;
        // the saved file itself is in m_cSavedImageFileName.
        return lFolderPath;
    }
    
    /**
     * This Api will save the final Image to external 
     * memory with added signature
     * */
    public String saveImage()
    {
        // The saved image gets the signature but no watermark.
        Bitmap lObjImage = getComposedImage(false,true);
        
        String lFolderPath = saveFinalImage(lObjImage,true,false);
        
        lObjImage.recycle();
        
        return lFolderPath;
    }
    
    public void resizeImage(float pDstWidth, float pDstHeight)
    {
        // The number is taken before resizing, so the new file never replaces the current top
        // image it reads from.
        AddToVector(resizeImage(pDstWidth,pDstHeight,getLastImage(),
                String.format("TempImage_%d",
                        m_cImageNumber++),EDIT_IMAGE_TEMP_FOLDER_NAME));
    }
    
    /** 
     * Resize the given image file
     * @param pDstWidth
     * @param pDstHeight
     * @param pSrcPath
     * @param pImageName
     * @param pTempPath
     * @return
     * */
    public String resizeImage(float pDstWidth, float pDstHeight,
            String pSrcPath,String pImageName,String pTempPath)
    {
        Bitmap lCurImage = BitmapFactory.decodeFile(pSrcPath);
        //get the scale
        float lWidthScale = pDstWidth / lCurImage.getWidth();
        float lHeightScale = pDstHeight / lCurImage.getHeight();
        
        //Resample
        Matrix lObjMat = new Matrix();
        lObjMat.postScale(lWidthScale, lHeightScale);
        Bitmap lResultImage = Bitmap.createBitmap(lCurImage,0,0,
                lCurImage.getWidth(),lCurImage.getHeight(), lObjMat, true);
        
        // This only tags the bitmap density; the pixel size stays as computed from the scales.
        lResultImage.setDensity(150);
        //return the file
        String lRetVal = SaveBitmapFile(lResultImage,pImageName,pTempPath);
        lResultImage.recycle();
        lCurImage.recycle();
        return lRetVal;
    }
    
    /**
     * Resize the image from the resources
     * @param pDstWidth
     * @param pDstHeight
     * @param pObjRes
     * @param pSrcImageID
     * @param pImageName
     * @param pTempPath
     * @return
     */
    public String resizeImage(float pDstWidth, float pDstHeight,
            Resources pObjRes,int pSrcImageID,String pImageName,String pTempPath)
    {
       Bitmap lObjBmp = BitmapFactory.decodeResource(pObjRes, pSrcImageID);
       //Since this bitmap is immutable make a mutable copy
       Bitmap lObjMutableBMP = lObjBmp.copy(lObjBmp.getConfig(), true);
       lObjBmp.recycle();        
       
        //get the scale
        float lWidthScale = pDstWidth / lObjMutableBMP.getWidth();
        float lHeightScale = pDstHeight / lObjMutableBMP.getHeight();
        
        //Resample
        Matrix lObjMat = new Matrix();
        lObjMat.postScale(lWidthScale, lHeightScale);
        Bitmap lResultImage = Bitmap.createBitmap(lObjMutableBMP,0,0,
                lObjMutableBMP.getWidth(),lObjMutableBMP.getHeight(), lObjMat, true);
        
        lResultImage.setDensity(150);
        
        //recycle the temp bitmap data created
        lObjMutableBMP.recycle();
        
        //return the file
        String lRetVal = SaveBitmapFile(lResultImage,pImageName,pTempPath);
        lResultImage.recycle();
        return lRetVal;
    }
    
    
    /** remove the last image from undo stack */
    public void delLastImage()
    {
        m_cObjUndoVector.pop();
        // The counter is rolled back so the next temp image reuses the number of the removed one.
        // This throws EmptyStackException on an empty stack.
        m_cImageNumber--;
    }
    
    /**
     * Copy the file from source to destination
     * @param pObjSrc
     * @param pObjDst
     */
    public void copyFile(File pObjSrc,File pObjDst)
    {
        InputStream lObjInStream = null;
        OutputStream lObjOutStream = null;
        
        try
        {
            
            lObjInStream = new FileInputStream(pObjSrc);
            lObjOutStream = new FileOutputStream(pObjDst);
            
            byte[] lBytes = new byte[1024];
            int lReadBytes;
            long cFileLength = pObjSrc.length();
            
            // The loop copies until the source length recorded at the start has been written; any
            // exception ends the copy silently with a partial destination.
            do  
            {
                lReadBytes=lObjInStream.read(lBytes, 0, lBytes.length); 
                lObjOutStream.write(lBytes,0,lReadBytes); 
                cFileLength -= lReadBytes;
            }
            while(0 < cFileLength);
            lObjOutStream.flush();
        }
        catch (Exception e)
        {
        }
        finally
        {
            if(null != lObjInStream)
            {
                try{lObjInStream.close();}catch(Exception lE){}
            }
            
            if(null != lObjOutStream)
            {
                try{lObjOutStream.close();}catch(Exception lE){}
            }
        }
    }
    
    /**
     * Set the signature path
     * @param pSigPath
     */
    public void setSignature(String pSigPath)
    {
        // The previous signature file is deleted before the new one is copied over the fixed name.
        if(null != m_cObjSettings.m_cSignaturePath)
        {
            File lObjFile = new File(m_cObjSettings.m_cSignaturePath);
            if(lObjFile.exists())
                lObjFile.delete();
        }
        
        //save the file in the app folder for signature
        String lFolderPath  = m_cObjContext.getFileStreamPath("Sign").getAbsolutePath();
        lFolderPath += "/";
        new File(lFolderPath).mkdirs();
        File lObjFile = new File(pSigPath);
        File lObjDstFile = new File(lFolderPath, 
                CYVOVEX_SIGNATURE_NAME + ".png");
        //copy the file to the app's safe place 
        copyFile(lObjFile, lObjDstFile);
        m_cObjSettings.m_cSignaturePath = lObjDstFile.getAbsolutePath();
        m_cObjSettings.saveSettings();
    }
    /** 
     * Get the image size
     * @param pImagePath
     * @param pSizes receives the width in right and the height in bottom
     */
    public static void getImageSize(String pImagePath,Rect pSizes)
    {
        BitmapFactory.Options lObjBmpOptions = new BitmapFactory.Options();
        lObjBmpOptions.inJustDecodeBounds = true;
        // Only the bounds are decoded, so no pixel memory is allocated. An undecodable file leaves
        // the sizes at -1.
        BitmapFactory.decodeFile(pImagePath, lObjBmpOptions);
        pSizes.right = lObjBmpOptions.outWidth;
        pSizes.bottom = lObjBmpOptions.outHeight;
    }
    
   /**
    * Load a down sized image and save it to the temp folder
    * @param pImagePath
    * @param pWidth
    * @param pHeight
    * @param pDstFileName
    * @param pTmpFolderName
    * @return
    */
   public String LoadResizedImageFromPath(String pImagePath,int pWidth,int pHeight,
           String pDstFileName,String pTmpFolderName)
   {
       String lRetVal = null;
       Bitmap lObjImage = null;
       
       try
       {
           BitmapFactory.Options lObjBmpOptions = new BitmapFactory.Options();
           
           lObjBmpOptions.inJustDecodeBounds = true;
           // With inJustDecodeBounds set, this decode returns no bitmap and only fills outWidth
           // and outHeight.
           lObjImage = BitmapFactory.decodeFile(pImagePath, lObjBmpOptions);
           
           // Example: a 4000x3000 source into 1000x1000 gives a height ratio of 3, raised to 4,
           // and a width ratio of 4, so inSampleSize is 4 and the decode is about 1000x750.
           int lHeightRatio = (int) Math.ceil(lObjBmpOptions.outHeight/(float)pHeight);
           if(lHeightRatio %2 != 0)
           {
               lHeightRatio += 1;
           }
           
           int lWidthRatio = (int) Math.ceil(lObjBmpOptions.outWidth/(float)pWidth);
           if(lWidthRatio %2 != 0)
           {
               lWidthRatio += 1;
           }
           
           // Because an odd ratio is raised by one, a ratio of 1 becomes 2. An image no larger
           // than the target is therefore still sampled at 2; only a zero-sized bound skips
           // sampling.
           if(lHeightRatio > 1 && lWidthRatio > 1)
           {
               if(lHeightRatio > lWidthRatio)
               {
                   lObjBmpOptions.inSampleSize = lHeightRatio;
               }
               else
               {
                   lObjBmpOptions.inSampleSize = lWidthRatio;
               }
           }
           
           lObjBmpOptions.inJustDecodeBounds = false;
           // Equal source and target densities mean no extra density scaling beyond inSampleSize.
           lObjBmpOptions.inDensity = 150;
           lObjBmpOptions.inDither = true;
           lObjBmpOptions.inTargetDensity = 150;
           
           lObjImage = BitmapFactory.decodeFile(pImagePath, lObjBmpOptions);
           lRetVal = SaveBitmapFile(lObjImage,pDstFileName,pTmpFolderName);
       }
       catch (Exception e)
       {
           e.printStackTrace();
       }
       finally
       {
           if(null != lObjImage)
               lObjImage.recycle();
       }
       
       return lRetVal;
   }
}

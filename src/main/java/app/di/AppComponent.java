package app.di;

import android.content.Context;

import com.dratavo.norvezo.activity.camera.CameraViewModel;
import com.dratavo.norvezo.activity.document.DocumentViewModel;
import com.dratavo.norvezo.activity.photos.PhotosViewModel;

import directory.DirectoryViewModel;

import editor.EditorViewModel;

import app.export.PdfExportViewModel;

import app.pages.FilterRegistry;
import app.pages.PaperSizeRegistry;

import app.scan.pages.FlowViewModel;

import app.signature.SignatureViewModel;

import app.norvezo.ui.PagesViewModel;
import app.norvezo.ui.RecognizedTextViewModel;

/**
 * Entry points for filling view models and reading shared objects. Most view models are filled
 * through the overloads of inject, so pick each method by its
 * parameter type.
 */
public abstract interface AppComponent
{
  public abstract void inject(PhotosViewModel photosViewModel);
  
  public abstract void inject(DocumentViewModel documentViewModel);
  
  public abstract void injectEditor(EditorViewModel editorViewModel);
  
  public abstract void inject(PdfExportViewModel pdfExportViewModel);
  
  public abstract void injectCamera(CameraViewModel cameraViewModel);
  
  public abstract void injectRecognizedTextViewModel(RecognizedTextViewModel recognizedTextViewModel);
  
  /**
   * Returns the FilterRegistry; getPaperSizeRegistry returns the PaperSizeRegistry.
   */
  public abstract FilterRegistry getFilterRegistry();
  
  public abstract PaperSizeRegistry getPaperSizeRegistry();
  
  public abstract void injectPagesViewModel(PagesViewModel pagesViewModel);
  
  public abstract Context getContext();
  
  public abstract void inject(FlowViewModel flowViewModel);
  
  public abstract void inject(DirectoryViewModel directoryViewModel);
  
  public abstract void injectSignature(SignatureViewModel signatureViewModel);
}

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
 * Entry points for filling view models and reading shared objects. The method names do not follow
 * the parameter types (injectSync takes a PdfExportViewModel), so pick each method by its
 * parameter type.
 */
public abstract interface AppComponent
{
  public abstract void injectPhotos(PhotosViewModel photosViewModel);
  
  public abstract void injectDocument(DocumentViewModel documentViewModel);
  
  public abstract void injectEditor(EditorViewModel editorViewModel);
  
  public abstract void injectSync(PdfExportViewModel pdfExportViewModel);
  
  public abstract void injectCamera(CameraViewModel cameraViewModel);
  
  public abstract void injectDialog(RecognizedTextViewModel recognizedTextViewModel);
  
  /**
   * Returns the FilterRegistry; getRemoteStore returns the PaperSizeRegistry.
   */
  public abstract FilterRegistry getLocalStore();
  
  public abstract PaperSizeRegistry getRemoteStore();
  
  public abstract void injectSettings(PagesViewModel pagesViewModel);
  
  public abstract Context getContext();
  
  public abstract void injectNavigation(FlowViewModel flowViewModel);
  
  public abstract void injectPreview(DirectoryViewModel directoryViewModel);
  
  public abstract void injectDialogs(SignatureViewModel signatureViewModel);
}

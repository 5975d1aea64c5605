package nl.ixvodex.util;

import java.io.File;

/**
 * A FileFilter for wildcard filtering.
 * WildcardFileFilter filter = new WildcardFileFilter("*.gmo");
 * filechooser.addChoosableFileFilter(filter);
 * * ?a*.* - first character is not important, second character must be a, then minimal one char, then any dot (.) and any extension
 * *.g?? - any name with extension of 3 char starting with g
 * abc.* - specific name any with extension  (abc.def|abc.df|abc.i|abc.txt|abc.|... )
 * * - any name any extension
 * abc.def - specific file only
 *
 */
public class WildcardFileFilter  extends javax.swing.filechooser.FileFilter implements java.io.FileFilter {
   private char questionMark = '?';
   private char asterisk = '*';
   // we seperate file name and extension bye a dot (.)
   private String filter, ext, name;
   private boolean acceptAll = false;
   private boolean acceptAllExtensions = false, acceptAllNames;

   /**
    * The file-name part of the pattern is split at its last dot into a lower-cased name pattern
    * and extension pattern. A pattern naming an existing directory accepts every file.
    */
   public WildcardFileFilter(String filter){
      if(filter==null)
         throw new IllegalArgumentException("Argument 'filter' is missing");
      File file = new File(filter);
      acceptAll = file.isDirectory();
      if(acceptAll)
         return;
      this.filter = file.getName();
      if(this.filter==null)
         this.filter = "*.*";
      String[] splitItems = splitNameExtension(this.filter);
      name = splitItems[0];
      ext = splitItems[1];
      acceptAllExtensions = ext.equals("*");
      acceptAllNames = name.equals("*");
   }

   public boolean accept(File f){
      // .svn entries are rejected before anything else, even when every file is accepted.
      if (f.getName().equalsIgnoreCase(".svn")) {
         return false;
      }

      if(acceptAll)
         return true;
      // Unless the pattern named a directory, directories never match.
      if(f.isDirectory())
         return false;

      // Candidate parts are lower-cased like the pattern parts, so matching ignores case.
      String[] items = splitNameExtension(f.getName());
      String name = items[0];
      String extension = items[1];

      if(!isExtensionValid(extension))
         return false;
      if(!isNameValid(name))
         return false;
      return true;
   }

   public String getDescription(){
      return null;
   }

   private boolean isNameValid(String name) {
      if(acceptAllNames)
         return true;
      if(this.name.equals(name))
         return true;
      return matchCharacters(name, this.name);
   }

   private boolean isExtensionValid(String extension) {
      if(acceptAllExtensions)
         return true;
      if(ext.equals(extension))
         return true;
      return matchCharacters(extension, ext);
   }

   /**
    * '?' matches any one character, and reaching '*' accepts the rest. Otherwise both strings must
    * have the same length. "g??" matches "gmo", "g*" matches "gif" but not "g", and "ab" does not
    * match "abc".
    */
   private boolean matchCharacters(String aString, String myString) {
      char[] chars = aString.toCharArray(), myChars = myString.toCharArray();
      int n = Math.min(chars.length, myChars.length);
      for (int i=0;i<n;i++){
         char aChar = chars[i], myChar = myString.charAt(i);
         if(aChar==myChar || myChar==questionMark)
            ;
         else if(myChar==asterisk){
            return true;
         }
         else
            return false;
      }
      return chars.length==myChars.length;
   }

   private String[] splitNameExtension(String filter){
      int startext;

      String extension, name;
      if(filter==null || filter.equals("")){
         return new String[]{"*", "*"};
      }

      startext = filter.lastIndexOf('.');
      // With no dot, the extension becomes "*". So the pattern "abc" accepts abc with any
      // extension.
      if(startext==-1){
         extension = "*"; name = filter.toLowerCase();
      }
      else {
         extension = filter.substring(startext+1).toLowerCase();
         if(extension.equals(""))
            extension = "*";

         name = filter.substring(0, startext).toLowerCase();
         // A leading dot leaves an empty name, turned into "*". So ".gmo" accepts any name with
         // extension gmo.
         if(name.equals(""))
            name = "*";
      }
     return new String[]{name,extension};
  }

}

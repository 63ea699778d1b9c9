/*
 * Immutable key for one page of candidates: a revision number, a start index and a page size,
 * compared and hashed field by field so equal requests behave alike in hashed collections.
 */
package unnamed;

public final class CandidatePageRequest {
   public final long candidateRevision;
   public final int startIndex;
   public final int pageSize;

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof CandidatePageRequest)) {
         return false;
      } else {
         CandidatePageRequest request = (CandidatePageRequest)other;
         if (this.candidateRevision != request.candidateRevision) {
            return false;
         } else if (this.startIndex != request.startIndex) {
            return false;
         } else {
            return this.pageSize == request.pageSize;
         }
      }
   }

   @Override
   public int hashCode() {
      // Standard 31-multiplier mix: revision 1, start 20, size 10 gives (1*31+20)*31+10 = 1591.
      int revisionHash = Long.hashCode(this.candidateRevision);
      return (revisionHash * 31 + this.startIndex) * 31 + this.pageSize;
   }

   @Override
   public String toString() {
      return "CandidatePageRequest(candidateRevision=" + this.candidateRevision + ", startIndex=" + this.startIndex + ", pageSize=" + this.pageSize + ")";
   }

   /**
    * The page size is always 10 here, so two requests differ only in revision and start index.
    */
   public CandidatePageRequest(long candidateRevision, int startIndex) {
      this.candidateRevision = candidateRevision;
      this.startIndex = startIndex;
      this.pageSize = 10;
   }

   public final long getCandidateRevision() {
      return this.candidateRevision;
   }

   public final int getStartIndex() {
      return this.startIndex;
   }

   public final int getPageSize() {
      return this.pageSize;
   }
}
